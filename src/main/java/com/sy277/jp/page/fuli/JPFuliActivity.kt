package com.sy277.jp.page.fuli

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.sy277.app.base.BaseActivity

/** The welfare centre: it shows FuliScreen. */
class JPFuliActivity : BaseActivity() {
    companion object {
        /** The open welfare centre, the host of the pages it opens. */
        @JvmStatic
        var activity: Activity? = null

        @JvmStatic
        fun jump(ctx: Context) = ctx.startActivity(Intent(ctx, JPFuliActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        setContent { FuliScreen() }
    }

    override fun onDestroy() {
        if (activity === this) activity = null
        super.onDestroy()
    }
}
