/*
 * Shows three daily-reward tiles and a claim button, backed by PlusVM. PlusPage asks the view
 * model to load once it enters composition. Loaded values arrive through the view model's Compose
 * state, which redraws the first tile and the button. The three tiles share one selection state.
 * The claim request runs in the page's coroutine scope and, when it succeeds, flips claimed.
 */
package com.sy277.jp.page.plus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.R
import com.sy277.app.base.BaseActivity
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app.network.Api
import com.sy277.app2.jp.compounent.Space
import com.sy277.jp.white
import kotlinx.coroutines.launch

/** The plus page: the daily-reward tiles (tile 1 boosted by the user's plus multiplier) and the daily claim. */
class JPPlusActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(ctx: Context) = ctx.startActivity(Intent(ctx, JPPlusActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PlusPage() }
    }
}

@Composable
fun PlusPage() {
    val vm = viewModel<PlusVM>()
    // One selection shared by all three tiles, starting on tile 1. Plain remember resets it to 1
    // whenever the activity is recreated.
    val select = remember { mutableIntStateOf(1) }
    val scope = rememberCoroutineScope()
    // Runs each time the page enters composition. The view model outlives recreation, but load
    // still runs again after a rotation.
    LaunchedEffect(Unit) { vm.load() }
    Column(Modifier.fillMaxSize().background(white).padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
            // Only tile 1 gets the multiplier. Reading floatValue here redraws the row when load
            // changes it.
            PlusDailyButton(R.mipmap.plus_i1, 1, select, vm.multiplier.floatValue)
            PlusDailyButton(R.mipmap.plus_i2, 2, select)
            PlusDailyButton(R.mipmap.plus_i3, 3, select)
        }
        Space(16)
        // The claim belongs to the composition's scope, so leaving the page cancels a request that
        // is still running.
        PlusDailyClaimButton(vm.claimed.value) { scope.launch { vm.claim() } }
    }
}

class PlusVM : ViewModel() {
    val multiplier = mutableFloatStateOf(1f)
    val claimed = mutableStateOf(false)

    suspend fun load() {
        // A null response, a non-OK state or null data all return early, which keeps the
        // multiplier at 1 and claimed false.
        val data = Api.call<PlusVo>("Vip/plus", emptyMap(), PlusVo::class.java)?.takeIf { it.isStateOK }?.data ?: return
        multiplier.floatValue = data.multiplier
        claimed.value = data.claimed
    }

    /** Today's claim; once made, the button shows claimed. */
    suspend fun claim() {
        val vo = Api.call<PlusVo>("Vip/plusClaim", emptyMap(), PlusVo::class.java)
        // A null response or a failed state shows the server message, which may itself be null,
        // and leaves claimed unchanged.
        if (vo?.isStateOK == true) claimed.value = true else ToastT.error(vo?.msg)
    }
}

class PlusVo : BaseVo() {
    var data: DataBean? = null

    /**
     * These defaults match the view model's starting state.
     */
    class DataBean {
        var multiplier = 1f
        var claimed = false
    }
}
