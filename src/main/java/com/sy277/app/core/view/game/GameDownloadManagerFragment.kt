package com.sy277.app.core.view.game

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The download manager page. */
class GameDownloadManagerFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.download_manager_title)
}
