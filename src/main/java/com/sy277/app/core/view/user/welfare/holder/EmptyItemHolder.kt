/*
 * Fills the shared text row for an empty list: the item's image resource goes above the text as a
 * top compound drawable, and the text is always the gd_empty string.
 */
package com.sy277.app.core.view.user.welfare.holder

import android.content.Context
import android.widget.TextView
import com.sy277.app.R
import com.sy277.app.core.data.model.nodata.EmptyDataVo
import com.sy277.app1.view.detail.TextItemHolder

/** The empty list's picture and text. */
class EmptyItemHolder(ctx: Context) : TextItemHolder<EmptyDataVo>(ctx) {
    override fun text(view: TextView, item: EmptyDataVo): CharSequence {
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.imageRes, 0, 0)
        return mContext.getString(R.string.gd_empty)
    }
}
