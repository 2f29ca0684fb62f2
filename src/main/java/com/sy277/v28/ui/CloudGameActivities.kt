/*
 * Holds the two cloud-play pages and the child-account notice. Each page subclass passes only its
 * screen orientation to the shared base. Its startGame puts the game id in the intent under
 * "gameid", and the base reads it back into a plain TextView.
 */
package com.sy277.v28.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sy277.app.R
import com.sy277.app.base.BaseActivity

/** A cloud-play page (plain: the cloud service is not part of the app; it shows the game id). */
abstract class CloudGameActivity(private val orientation: Int) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = orientation
        // An intent without "gameid" shows 0, the default given to getIntExtra.
        setContentView(TextView(this).apply { text = getString(R.string.gd_cloud_game, intent.getIntExtra("gameid", 0)) })
    }
}

class CloudGameLandscapeActivity : CloudGameActivity(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
    companion object {
        @JvmStatic
        fun startGame(ctx: Context, gameId: Int) = ctx.startActivity(Intent(ctx, CloudGameLandscapeActivity::class.java).putExtra("gameid", gameId))
    }
}

class CloudGamePortraitActivity : CloudGameActivity(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
    companion object {
        @JvmStatic
        fun startGame(ctx: Context, gameId: Int) = ctx.startActivity(Intent(ctx, CloudGamePortraitActivity::class.java).putExtra("gameid", gameId))
    }
}

/** Tells a child account that cloud play is not for it. */
class ChildCertificationDialog {
    fun showDialog(ctx: Context, cb: () -> Unit) {
        // cb runs only when the positive button is tapped; dismissing the dialog any other way
        // does not call it.
        AlertDialog.Builder(ctx).setMessage(R.string.gd_child_tip).setPositiveButton(R.string.queding) { _, _ -> cb() }.show()
    }
}
