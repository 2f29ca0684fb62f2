package com.sy277.app.core.view.message

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The message centre page. */
class MessageMainFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.message_title)
}
