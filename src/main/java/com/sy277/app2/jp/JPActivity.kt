package com.sy277.app2.jp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.sy277.app.base.BaseActivity
import com.sy277.app2.jp.home.xinyou.XinYouScreen

/** The JP pages' host; it opens on the page it is asked for (1: the new games). */
class JPActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun jump(page: Int, ctx: Context, flag: Boolean) =
            ctx.startActivity(Intent(ctx, JPActivity::class.java).putExtra("page", page).putExtra("flag", flag))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { if (intent.getIntExtra("page", 0) == 1) XinYouScreen() }
    }
}
