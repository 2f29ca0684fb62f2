package com.sy277.app.core.tool.utilcode

import android.app.Activity
import android.view.View

/** The soft keyboard, through blankj's KeyboardUtils. */
object KeyboardUtils {
    /** Focuses view and shows the keyboard for it. */
    @JvmStatic
    fun showSoftInput(activity: Activity, view: View) = com.blankj.utilcode.util.KeyboardUtils.showSoftInput(view)
}
