package com.sy277.app.core

import android.app.Activity
import com.sy277.app.core.data.model.jump.AppJumpInfoBean
import com.sy277.app.core.view.browser.BrowserActivity

/** Runs the jump that an AppJumpInfoBean describes, from activity. */
class AppJumpAction(private val activity: Activity) {
    fun jumpAction(info: AppJumpInfoBean?) {
        when (info?.page_type) {
            "web" -> BrowserActivity.newInstance(activity, info.param)
        }
    }
}
