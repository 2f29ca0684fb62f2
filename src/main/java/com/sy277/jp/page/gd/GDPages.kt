package com.sy277.jp.page.gd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sy277.app.R
import com.sy277.app.base.BaseActivity

/** Starts activity T with the extras given. */
inline fun <reified T : Activity> Context.startActivity(extras: Bundle? = null) {
    startActivity(Intent(this, T::class.java).apply { extras?.let { putExtras(it) } })
}

/** The welfare-coin details page (plain: its title). */
class WelfareDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = getString(R.string.code_68a8218d) })
    }
}

/** The coupon list (plain: its title); type 1 is the 0.1-discount coupons. */
class CouponsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra("type", 0)
        setContentView(TextView(this).apply { text = getString(if (type == 1) R.string.code_68a8218b else R.string.daijinquan) })
    }
}
