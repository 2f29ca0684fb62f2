/*
 * Builds and shows AlertDialogs on the spot: each method returns at once, and the only thing
 * passed back is the callback run when the positive button is tapped. The cancel buttons have no
 * listener and just close the dialog.
 */
package com.sy277.app1.core.view.dlg

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.sy277.app.R

/** The booking dialogs: confirm a cancel, and the "booked" notice with the coupon it brought. */
class BookDialogHelper {
    fun showUnBookCheckDialog(ctx: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(ctx).setMessage(R.string.gd_unbook_tip)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.queding) { _, _ -> onConfirm() }
            .show()
    }

    fun showBookNewOkayDialogInGameDetail(ctx: Context, gameIcon: String, gameName: String, couponName: String) {
        // Glide fills the icon asynchronously, so the dialog may appear before the image arrives.
        val icon = ImageView(ctx).also { Glide.with(ctx).load(gameIcon).into(it) }
        // A blank coupon name adds nothing; any other name adds the coupon line on a new line
        // after the booked text.
        val coupon = if (couponName.isBlank()) "" else "\n" + ctx.getString(R.string.gd_book_coupon, couponName)
        AlertDialog.Builder(ctx).setTitle(gameName).setView(icon)
            .setMessage(ctx.getString(R.string.gd_book_ok) + coupon)
            .setPositiveButton(R.string.queding, null)
            .show()
    }
}

/** The long-press dialog of the download button: confirms a download through the box. */
class DownloadChooseHelper {
    fun showDialog(ctx: Context, cb: () -> Unit) {
        AlertDialog.Builder(ctx).setTitle(R.string.gd_download_choose).setMessage(R.string.gd_download_box)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.queding) { _, _ -> cb() }
            .show()
    }
}
