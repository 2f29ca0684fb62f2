package com.sy277.v26.compose

import android.os.Bundle
import android.widget.TextView
import com.sy277.app.R
import com.sy277.app.base.BaseActivity
import com.sy277.app1.AppModel

/** The new-games page; it opens on the page stored by AppModel.setNewGamePageIndex. */
class ComposeNewGameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = getString(R.string.new_game_page, AppModel.newGamePageIndex) })
    }
}
