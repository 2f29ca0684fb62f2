package com.sy277.app1.model.main.recommend

import com.sy277.app.core.data.model.BaseVo

/** The home's entry row: the answer of the recommend request, and the list item that shows it. */
class EnterVo : BaseVo() {
    var data: List<IconMenuListItem> = emptyList()
}

/** One entry icon: menu_id names the page it opens. */
class IconMenuListItem {
    var menu_id: Int? = null
    var pic: String? = null
    var title: String? = null
}
