package com.sy277.app.core.view.user.welfare

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The game welfare (gift and benefit) list of the given type; a plain page under its entry title. */
class GameWelfareFragment : BaseFragment<ViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(type: Int) = GameWelfareFragment().apply { arguments = bundleOf("type" to type) }
    }

    override fun getTitle(): String = getS(R.string.code_68a82254)
}
