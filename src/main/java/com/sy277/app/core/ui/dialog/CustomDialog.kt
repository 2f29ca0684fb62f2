package com.sy277.app.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window

/** A dialog that shows view, frameless, at the given size and gravity (e.g. a bottom sheet). */
class CustomDialog(ctx: Context, view: View, width: Int, height: Int, gravity: Int) : Dialog(ctx) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(width, height)
            setGravity(gravity)
        }
    }
}
