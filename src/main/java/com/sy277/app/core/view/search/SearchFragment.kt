/*
 * A fragment with nothing of its own but its title, the search_title string.
 */
package com.sy277.app.core.view.search

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The game search page. */
class SearchFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.search_title)
}
