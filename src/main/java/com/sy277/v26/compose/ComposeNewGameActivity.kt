/*
 * Lists new games from Index/newgame_list. The activity reads the stored page index once and
 * passes it to NewGamePage. The page fetches that type of list and shows a heading followed by one
 * GameItem row per game. On the upcoming page, a tap also stores the game's id and reserve status
 * in MMKV for the detail page.
 */
package com.sy277.v26.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sy277.app.R
import com.sy277.app.base.BaseActivity
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.network.Api
import com.sy277.app1.AppModel
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C3
import com.sy277.jp.component.GameItem
import com.sy277.jp.white
import com.sy277.v31.vip.PlayedGamesVo
import com.tencent.mmkv.MMKV

/**
 * The new-games page; it opens on the page stored by AppModel.setNewGamePageIndex: 0 the upcoming
 * games, whose detail page opens in booking mode, 1 the earlier new games.
 */
class ComposeNewGameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once at creation, so later changes to the stored index do not affect this page.
        val page = AppModel.newGamePageIndex
        setContent { NewGamePage(page) }
    }
}

@Composable
fun NewGamePage(page: Int) {
    // Plain remember is not saved, so recreating the activity fetches the list again.
    val games = remember { mutableStateListOf<GameInfoVo>() }
    // Keyed by page, which is fixed for the activity, so the list is fetched once per composition.
    // Results are appended to the list without clearing it. A failed call or null data adds
    // nothing, leaving only the heading.
    LaunchedEffect(page) {
        val list = Api.call<PlayedGamesVo>("Index/newgame_list", mapOf("type" to page), PlayedGamesVo::class.java)?.takeIf { it.isStateOK }?.data
        games.addAll(list.orEmpty())
    }
    LazyColumn(Modifier.fillMaxSize().background(white)) {
        // Page 0 shows the upcoming heading. Every other value shows the earlier heading.
        item { T(I18nHelper.getStr(if (page == 0) R.string.new_game_upcoming else R.string.new_game_earlier), 16f, C3, Modifier.padding(16.dp), true) }
        items(games.size) { i ->
            val vo = games[i]
            GameItem(vo, Modifier.fillMaxWidth().padding(horizontal = 11.5.dp, vertical = 5.dp).height(84.dp)) {
                // The detail page reads and removes these: an upcoming game's page opens in booking mode.
                if (page == 0) {
                    // The id is stored as a string.
                    MMKV.defaultMMKV().encode("GAME_DETAIL_BOOK", vo.gameid.toString())
                    // A null reserve status is stored as 0.
                    MMKV.defaultMMKV().encode("GAME_DETAIL_BOOK_STATUS", vo.reserve_status ?: 0)
                }
            }
        }
    }
}
