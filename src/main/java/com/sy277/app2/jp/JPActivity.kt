package com.sy277.app2.jp

import android.content.Context
import android.content.Intent
import com.sy277.app.base.BaseActivity

/** The JP pages' host; it opens on the page it is asked for. */
class JPActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(page: Int, ctx: Context, flag: Boolean) =
            ctx.startActivity(Intent(ctx, JPActivity::class.java).putExtra("page", page).putExtra("flag", flag))
    }
}
