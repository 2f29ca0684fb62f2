package com.sy277.app.core.view.community.comment

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The write-a-comment page of a game (plain: its title). */
class WriteCommentsFragment : BaseFragment<ViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(gameId: String, gameName: String?) =
            WriteCommentsFragment().apply { arguments = bundleOf("gameid" to gameId, "gamename" to gameName) }
    }

    override fun getTitle(): String = getS(R.string.gd_write_comment) + " " + arguments?.getString("gamename").orEmpty()
}
