/*
 * Compose state for the new-games page, filled by two suspend calls that the screen must launch.
 * initData sets the page data from Index/newgame, and xinyou replaces the three day lists and
 * their headings from Index/xinyou. A failed or non-OK answer leaves whatever was shown before.
 */
package com.sy277.app2.jp.home.xinyou

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.data.model.banner.BannerVo
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.network.Api

/** The new-games page's data: the banners, recommended and hot games, the ad slot, and the three day lists. */
class XinYouVM : ViewModel() {
    /**
     * Null until the first good Index/newgame answer.
     */
    val data = mutableStateOf<XinYouData?>(null)
    val todayList = mutableStateListOf<GameInfoVo>()
    val yesterdayList = mutableStateListOf<GameInfoVo>()
    val dayBeforeList = mutableStateListOf<GameInfoVo>()
    val todayTitle = mutableStateOf("")
    val yesterdayTitle = mutableStateOf("")
    val dayBeforeTitle = mutableStateOf("")

    suspend fun initData() {
        Api.call<XinYouDataVo>("Index/newgame", emptyMap(), XinYouDataVo::class.java)?.takeIf { it.isStateOK }?.let { data.value = it.data }
    }

    /** Today's, yesterday's and the day before's new games, with their headings (blank: the default one). */
    suspend fun xinyou() {
        // A null answer, a non-OK state or missing data returns before anything changes.
        val d = Api.call<XinYouListVo>("Index/xinyou", emptyMap(), XinYouListVo::class.java)?.takeIf { it.isStateOK }?.data ?: return
        // Clearing and then refilling each state list replaces the games shown before, and a null
        // list from the server leaves that list empty. list, list1 and list2 map to today,
        // yesterday and the day before.
        listOf(todayList to d.list, yesterdayList to d.list1, dayBeforeList to d.list2)
            .forEach { (list, games) -> list.clear(); list.addAll(games.orEmpty()) }
        todayTitle.value = d.title.orEmpty()
        yesterdayTitle.value = d.title1.orEmpty()
        dayBeforeTitle.value = d.title2.orEmpty()
    }
}

class XinYouData {
    var sliderList1: List<BannerVo>? = null
    var xinYou: Games? = null
    var cp: Cp? = null
    var reYou: Games? = null

    class Games {
        var list: List<GameInfoVo>? = null
    }

    class Cp {
        var pos1: List<BannerVo>? = null
    }
}

class XinYouDataVo : BaseVo() {
    var data: XinYouData? = null
}

class XinYouListVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var list: List<GameInfoVo>? = null
        var list1: List<GameInfoVo>? = null
        var list2: List<GameInfoVo>? = null
        var title: String? = null
        var title1: String? = null
        var title2: String? = null
    }
}
