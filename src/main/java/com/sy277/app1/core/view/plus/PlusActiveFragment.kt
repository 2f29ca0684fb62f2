package com.sy277.app1.core.view.plus

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The Plus membership activity page; a plain page under the welfare centre's entry title. */
class PlusActiveFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.code_68a8224a)
}
