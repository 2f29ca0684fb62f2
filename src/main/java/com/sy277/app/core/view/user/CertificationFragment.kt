package com.sy277.app.core.view.user

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import com.sy277.app.base.BaseFragment

/** The real-name certification page; it shows the tip it is opened with. */
class CertificationFragment : BaseFragment<ViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(tip: String) = CertificationFragment().apply { arguments = bundleOf("tip" to tip) }
    }

    override fun getTitle(): String? = arguments?.getString("tip")
}
