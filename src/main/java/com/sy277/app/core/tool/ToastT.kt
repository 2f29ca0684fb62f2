package com.sy277.app.core.tool

import android.content.Context
import com.hjq.toast.Toaster

/**
 * The app's toasts: normal, success, error and warning.
 */
object ToastT {
    @JvmStatic
    fun show(msg: CharSequence?) = Toaster.show(msg)

    @JvmStatic
    fun success(msg: CharSequence?) = Toaster.show(msg)

    @JvmStatic
    fun success(ctx: Context, resId: Int) = Toaster.show(ctx.getString(resId))

    @JvmStatic
    fun error(msg: CharSequence?) = Toaster.show(msg)

    @JvmStatic
    fun warning(msg: CharSequence?) = Toaster.show(msg)
}
