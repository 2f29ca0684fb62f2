package com.sy277.jp.page.vip88

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.sy277.app.core.data.model.BaseVo

/** The 88-VIP page data: how many have opened it, and the year-VIP tiers. */
data class Vip88Data(val totalCount: String = "", val yearvipdata: YearVipData = YearVipData()) {
    data class YearVipData(val no1: Tier = Tier(), val no2: Tier = Tier())

    /** One tier: its price, its welfare-coin rate, and its icon rows ("" leaves a cell empty). */
    data class Tier(val price: String = "", val rate: String = "", val pages: List<List<String>> = emptyList())
}

class Vip88Vo : BaseVo() {
    var data: Vip88Data? = null
}

/** Qy1's layout: the title starts at the card's left edge. */
fun ConstrainScope.titleConstraint(card: ConstrainedLayoutReference) {
    top.linkTo(parent.top)
    start.linkTo(card.start)
}

/** The count, after the title and on its lower edge. */
fun ConstrainScope.subtitleConstraint(title: ConstrainedLayoutReference) {
    start.linkTo(title.end)
    bottom.linkTo(title.bottom)
}

/** The card, centred, 20dp below the title and above the tips row. */
fun ConstrainScope.cardConstraint(title: ConstrainedLayoutReference, tips: ConstrainedLayoutReference) {
    centerHorizontallyTo(parent)
    top.linkTo(title.bottom, 20.dp)
    bottom.linkTo(tips.top)
}

/** The tips row, 12dp under the card, on its left edge, 24dp above the bottom. */
fun ConstrainScope.rowConstraint(card: ConstrainedLayoutReference) {
    top.linkTo(card.bottom, 12.dp)
    start.linkTo(card.start)
    bottom.linkTo(parent.bottom, 24.dp)
}
