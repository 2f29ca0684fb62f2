/*
 * Supplies only the page title, read through getS from a string resource.
 */
package com.sy277.v22.ui

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** Deleting the account. */
class DestroyUserFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.code_68a823c7)
}
