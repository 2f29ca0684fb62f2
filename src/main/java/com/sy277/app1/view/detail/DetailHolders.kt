/*
 * Holders for the plain text rows of the detail list. TextItemHolder inflates a layout whose root
 * is a TextView, and each subclass only supplies the text for its item type, so adding a text row
 * takes one override.
 */
package com.sy277.app1.view.detail

import android.content.Context
import android.view.View
import android.widget.TextView
import com.sy277.app.R
import com.sy277.app.base.holder.AbsHolder
import com.sy277.app.base.holder.AbsItemHolder
import com.sy277.app1.model.game.DetailActivityVo
import com.sy277.app1.model.game.DetailFooterVo
import com.sy277.app1.model.game.DetailTitleVo
import com.sy277.app1.model.game.GameQaVo

/** A list row that is one line of text (R.layout.item_gd_text). */
abstract class TextItemHolder<T>(ctx: Context) : AbsItemHolder<T, AbsHolder>(ctx) {
    abstract fun text(view: TextView, item: T): CharSequence

    override fun getLayoutResId() = R.layout.item_gd_text

    override fun createViewHolder(view: View) = AbsHolder(view)

    override fun onBindViewHolder(holder: AbsHolder, item: T) {
        // The cast needs the root view of item_gd_text to be a TextView.
        val view = holder.itemView as TextView
        view.text = text(view, item)
    }
}

class DetailActivityHolder(ctx: Context) : TextItemHolder<DetailActivityVo>(ctx) {
    /**
     * One title per line; a null title leaves an empty line.
     */
    override fun text(view: TextView, item: DetailActivityVo) = item.list.joinToString("\n") { it.title.orEmpty() }
}

class DetailQAHolder(ctx: Context) : TextItemHolder<GameQaVo>(ctx) {
    /**
     * The arguments go to the format string in this order: questions, answers, then the player
     * count already formatted as text.
     */
    override fun text(view: TextView, item: GameQaVo) =
        mContext.getString(R.string.gd_qa, item.questionCount, item.answerCount, item.playCountStr)
}

class DetailTitleHolder(ctx: Context) : TextItemHolder<DetailTitleVo>(ctx) {
    override fun text(view: TextView, item: DetailTitleVo) = mContext.getString(R.string.gd_comment_title)
}

class DetailFooterHolder(ctx: Context) : TextItemHolder<DetailFooterVo>(ctx) {
    override fun text(view: TextView, item: DetailFooterVo) = mContext.getString(R.string.gd_no_more)
}
