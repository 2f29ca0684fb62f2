package com.sy277.app.core.view.main.holder

import android.content.Context
import android.widget.TextView
import com.sy277.app.R
import com.sy277.app.core.data.model.nodata.NoMoreDataVo
import com.sy277.app1.view.detail.TextItemHolder

class GameNoMoreItemHolder(ctx: Context) : TextItemHolder<NoMoreDataVo>(ctx) {
    override fun text(view: TextView, item: NoMoreDataVo) = mContext.getString(R.string.gd_no_more)
}
