/*
 * Supplies only the page title, read through getS from a string resource.
 */
package com.sy277.v21.ui

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The 648 recharge-gift activity. */
class Active648Fragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.active648_title)
}
