package com.sy277.jp.page.plus

import android.content.Context
import android.content.Intent
import com.sy277.app.base.BaseActivity

/** The plus page. */
class JPPlusActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(ctx: Context) = ctx.startActivity(Intent(ctx, JPPlusActivity::class.java))
    }
}
