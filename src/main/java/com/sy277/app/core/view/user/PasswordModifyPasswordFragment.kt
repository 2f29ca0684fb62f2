/*
 * A fragment made through newInstance that adds only its title, the same code_68a823a9 string the
 * SMS password page shows.
 */
package com.sy277.app.core.view.user

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** Changing the password with the old one. */
class PasswordModifyPasswordFragment : BaseFragment<ViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance() = PasswordModifyPasswordFragment()
    }

    override fun getTitle(): String = getS(R.string.code_68a823a9)
}
