/*
 * Sets up the app at start: stores the instance for static access, then initializes MMKV and
 * Toaster before restoring the saved user info.
 */
package com.sy277.app

import android.app.Application
import com.hjq.toast.Toaster
import com.sy277.app.model.UserInfoModel
import com.tencent.mmkv.MMKV

class BaseApp : Application() {

    companion object {
        @JvmStatic
        lateinit var mInstance: BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        MMKV.initialize(this)
        Toaster.init(this)
        UserInfoModel.getInstance().restore()
    }
}
