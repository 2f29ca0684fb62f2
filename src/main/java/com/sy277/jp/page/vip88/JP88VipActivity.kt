/*
 * Opens the 88-VIP page. Its view model loads the data, and the page shows the cards once data
 * exists. A collector for the view model's detail channel is started before loading. The buy
 * button hands the shared pay dialog the goods key "vip88".
 */
package com.sy277.jp.page.vip88

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.sy277.app.R
import com.sy277.app.base.BaseActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C6A3F1D
import com.sy277.v22.PayDataHelper
import kotlinx.coroutines.launch

/** The 88-VIP page: the year-VIP card (Qy1), the privileges (Qy3) and the button that buys it. */
class JP88VipActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(ctx: Context) = ctx.startActivity(Intent(ctx, JP88VipActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = ViewModelProvider(this)[Vip88VM::class.java]
        // The collector lives as long as the activity. Because the channel belongs to the view
        // model, a URL sent during recreation waits in the conflated buffer for the next
        // collector, and only the latest one is kept.
        lifecycleScope.launch { for (url in vm.detail) BrowserActivity.newInstance(this@JP88VipActivity, url) }
        // Runs on every onCreate, so a rotation fetches the data again.
        vm.load()
        setContent {
            // Reading the state inside setContent redraws the page when load fills it. Until then
            // only the privileges and the button show.
            val data = vm.data.value
            Column(Modifier.fillMaxSize().background(Color(0xFFFFF8EE)).verticalScroll(rememberScrollState()).padding(top = 18.dp)) {
                if (data != null) Qy1(data)
                Qy3()
                // The pay dialog is a single shared instance, so its amount list and currency data
                // carry over from earlier pages.
                Vip88Button(
                    Modifier.padding(24.dp).fillMaxWidth().height(44.dp),
                    I18nHelper.getStr(R.string.vip88_buy), 16f, C6A3F1D, FontWeight.Bold,
                ) { PayDataHelper.payDialog.show(this@JP88VipActivity, "vip88") }
            }
        }
    }
}
