/*
 * Two dialogs for the detail page, built on AlertDialog item lists. The more menu either starts a
 * share chooser with the game's name and page link and then calls onShareSuccess on the top
 * visible BaseFragment, or opens the page in BrowserActivity. The server dialog lists each server
 * as its start time and name.
 */
package com.sy277.app1.view.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.sy277.app.R
import com.sy277.app.base.BaseFragment
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.browser.BrowserActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The detail page's "more" menu: share the game (the page is told when the share went out), or open its web page. */
class DetailMoreDialog {
    fun show(activity: Activity, gameName: String, gameInfoPage: String) {
        val items = arrayOf(activity.getString(R.string.gd_share), activity.getString(R.string.gd_game_page))
        AlertDialog.Builder(activity).setItems(items) { _, which ->
            if (which == 0) {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$gameName $gameInfoPage")
                // onShareSuccess runs right after the chooser is started, not after the user picks
                // a target.
                activity.startActivity(Intent.createChooser(send, gameName))
                (activity as? FragmentActivity)?.supportFragmentManager?.fragments
                    ?.lastOrNull { it is BaseFragment<*> && it.isVisible }?.let { (it as BaseFragment<*>).onShareSuccess() }
            } else {
                BrowserActivity.newInstance(activity, gameInfoPage, false, gameName, "")
            }
        }.show()
    }
}

/** Every opening server of the game, with its time in UTC+8. */
class DetailServerDialog {
    fun show(ctx: Context, list: List<GameInfoVo.ServerListBean>) {
        val format = SimpleDateFormat("MM-dd HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+8") }
        // begintime holds epoch seconds as text. A null or non-numeric value counts as 0, which
        // shows as 01-01 08:00 in the fixed GMT+8 zone.
        val rows = list.map { "${format.format(Date(1000L * (it.begintime?.toLongOrNull() ?: 0L)))}  ${it.servername.orEmpty()}" }
        AlertDialog.Builder(ctx).setTitle(R.string.gd_server_title).setItems(rows.toTypedArray(), null)
            .setPositiveButton(R.string.queding, null).show()
    }
}
