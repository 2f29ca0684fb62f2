package com.sy277.app.core.view.community.task

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The daily tasks; a plain page under the welfare centre's entry title. */
class NewTaskDailyFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.code_68a8224c)
}
