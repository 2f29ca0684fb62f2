/*
 * Builds the VIP page in Compose around a modal bottom sheet. VipPage provides the sheet's state
 * through LocalPlayedSheet, so VipCardBody's button can open it without a parameter. Both
 * composables get VipVM through viewModel(), which returns one instance per activity, so the list
 * loaded by the button is the list the sheet shows. VipVM keeps the card and the played games as
 * Compose state.
 */
package com.sy277.v31.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.R
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.network.Api
import com.sy277.app2.jp.compounent.Space
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C3
import com.sy277.jp.C96754C
import com.sy277.jp.CMain
import com.sy277.jp.FCF0D4
import com.sy277.jp.FFF3CF
import com.sy277.jp.RCS
import com.sy277.jp.RCS12
import com.sy277.jp.c6A3F1D
import com.sy277.jp.component.GameItem
import com.sy277.jp.white
import com.sy277.v31.click
import kotlinx.coroutines.launch

/**
 * Null by default, so VipCardBody used outside VipPage still works: its button then loads the list
 * but opens no sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
private val LocalPlayedSheet = staticCompositionLocalOf<ModalBottomSheetState?> { null }

/** The VIP page: the user's card, and a bottom sheet with the games the user played. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun VipPage() {
    // Starts hidden, so the page opens on the card alone.
    val sheet = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    CompositionLocalProvider(LocalPlayedSheet provides sheet) {
        ModalBottomSheetLayout(vipPlayedGameListLambda, sheetState = sheet, sheetShape = RCS12, content = vipCardBodyLambda)
    }
}

/** The signed-in user's VIP card; its button opens the played-games sheet. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun VipCardBody() {
    val vm = viewModel<VipVM>()
    val sheet = LocalPlayedSheet.current
    val scope = rememberCoroutineScope()
    // The Unit key makes the card load once, when VipCardBody enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { vm.loadCard() }
    // Nothing is drawn until the card arrives, and never if the call fails; the effect above is
    // registered first, so this early return does not stop the load.
    val card = vm.card.value ?: return
    Column(Modifier.fillMaxSize().background(white).padding(16.dp)) {
        Column(Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(FFF3CF, FCF0D4)), RCS12).padding(16.dp)) {
            T(card.user_nickname ?: "", 15f, c6A3F1D)
            T("VIP${card.vip_level}", 24f, c6A3F1D, isBold = true)
            // Growth shows as "current/next", for example 30/100 when growth is 30 and next_growth
            // is 100.
            T(I18nHelper.getStr1(R.string.vip_growth, "${card.growth}/${card.next_growth}"), 12f, C96754C)
            T(I18nHelper.getStr1(R.string.vip_expire, card.expire), 12f, C96754C)
        }
        Space(16)
        // The click waits for loadPlayed before show(), so the sheet opens on the fresh list; if
        // that call returns nothing or is not OK, the old list stays and the sheet still opens.
        T(I18nHelper.getStr1(R.string.vip_played, card.played_count), 14f, white,
            Modifier.fillMaxWidth().background(CMain, RCS).click { scope.launch { vm.loadPlayed(); sheet?.show() } }.padding(12.dp))
    }
}

/** The games the user played; a row opens the game. */
@Composable
fun VipPlayedGameList() {
    val vm = viewModel<VipVM>()
    // The title counts the loaded list, which can differ from the played_count shown on the card's
    // button.
    T(I18nHelper.getStr1(R.string.vip_played, vm.played.size), 16f, C3, Modifier.padding(16.dp), true)
    // The list is capped at 420 dp, so a long list scrolls inside the sheet.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
        items(vm.played.size) { i ->
            GameItem(vm.played[i], Modifier.fillMaxWidth().padding(horizontal = 11.5.dp, vertical = 5.dp).height(84.dp))
        }
    }
}

class VipVM : ViewModel() {
    val card = mutableStateOf<VipCardVo.DataBean?>(null)
    val played = mutableStateListOf<GameInfoVo>()

    suspend fun loadCard() {
        // card is set only on an OK answer, but that answer's data can still be null, which blanks
        // the card.
        Api.call<VipCardVo>("Vip/card", emptyMap(), VipCardVo::class.java)?.takeIf { it.isStateOK }?.let { card.value = it.data }
    }

    suspend fun loadPlayed() {
        // A null or not-OK answer returns before clear, so the previous list is kept rather than
        // emptied.
        val list = Api.call<PlayedGamesVo>("Vip/played", emptyMap(), PlayedGamesVo::class.java)?.takeIf { it.isStateOK }?.data ?: return
        played.clear()
        // Clearing and refilling the same state list lets the sheet that reads it recompose with
        // the new games.
        played.addAll(list)
    }
}

class VipCardVo : BaseVo() {
    var data: DataBean? = null

    class DataBean {
        var user_nickname: String? = null
        var vip_level = 0
        var growth = 0
        var next_growth = 0
        var expire: String? = null
        var played_count = 0
    }
}

class PlayedGamesVo : BaseVo() {
    var data: List<GameInfoVo>? = null
}
