/*
 * A fragment that adds only its title, read from the transaction_title string.
 */
package com.sy277.app.core.view.transaction

import androidx.lifecycle.ViewModel
import com.sy277.app.R
import com.sy277.app.base.BaseFragment

/** The account-trading market. */
class TransactionMainFragment : BaseFragment<ViewModel>() {
    override fun getTitle(): String = getS(R.string.transaction_title)
}
