package com.sy277.jp.page.vip88

import android.content.Context
import android.content.Intent
import com.sy277.app.base.BaseActivity

/** The 88-VIP page. */
class JP88VipActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(ctx: Context) = ctx.startActivity(Intent(ctx, JP88VipActivity::class.java))
    }
}
