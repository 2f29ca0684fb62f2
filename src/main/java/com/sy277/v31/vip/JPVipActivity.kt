/*
 * Hosts the Compose VIP page: jump starts it with a plain explicit intent, and onCreate makes
 * VipPage its whole content.
 */
package com.sy277.v31.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.sy277.app.base.BaseActivity

/** The VIP page. */
class JPVipActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(ctx: Context) = ctx.startActivity(Intent(ctx, JPVipActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { VipPage() }
    }
}
