/*
 * Places MainFragment straight into the window content, only on first creation, because on
 * recreation the fragment manager restores it.
 */
package com.sy277.v21.ui

import android.os.Bundle
import com.sy277.app.base.BaseActivity

/** The launcher: it shows the home. */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commit()
        }
    }
}
