package com.sy277.app.core.view.community.integral

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The points mall; a plain page under the welfare centre's entry title. */
class CommunityIntegralMallFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.code_68a8224e)
}
