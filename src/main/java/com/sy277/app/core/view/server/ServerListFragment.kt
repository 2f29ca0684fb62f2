/*
 * A fragment that adds only its title, read from the server_list_title string.
 */
package com.sy277.app.core.view.server

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The server-opening list. */
class ServerListFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.server_list_title)
}
