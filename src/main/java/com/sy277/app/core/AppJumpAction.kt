/*
 * Opens the page an AppJumpInfoBean names from the given activity: "web" opens param in the
 * browser, and "game" opens the game detail for param as an id, which becomes 0 when param is not
 * an integer. Any other type, or a null bean, does nothing.
 */
package com.sy277.app.core

import android.app.Activity
import com.sy277.app.core.data.model.jump.AppJumpInfoBean
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app1.view.GameDetailFragment

/** Runs the jump that an AppJumpInfoBean describes, from activity. */
class AppJumpAction(private val activity: Activity) {
    fun jumpAction(info: AppJumpInfoBean?) {
        when (info?.page_type) {
            "web" -> BrowserActivity.newInstance(activity, info.param)
            "game" -> FragmentHolderActivity.startFragmentInActivity(activity, GameDetailFragment.newInstance(info.param?.toIntOrNull() ?: 0, 0))
        }
    }
}
