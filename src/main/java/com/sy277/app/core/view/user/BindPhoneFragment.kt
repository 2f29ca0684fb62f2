package com.sy277.app.core.view.user

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** Binding or changing the phone number, opened with whether one is bound and which. */
class BindPhoneFragment : BaseFragment<ViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(isBound: Boolean, mobile: String) = BindPhoneFragment().apply { arguments = bundleOf("isBound" to isBound, "mobile" to mobile) }
    }

    override fun getTitle(): String = getS(R.string.code_68a823a5)
}
