/*
 * Binds one comment row: the author, the text, the replies, the reply and like counts, and a
 * divider under every row except the last. Reply and like taps work only when the adapter carries
 * a GameDetailFragment under R.id.tag_fragment. Each tap first passes that page's login check and
 * then hands the request and the comment item to the page.
 */
package com.sy277.app1.core.view.game.holder

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.sy277.app.R
import com.sy277.app.base.holder.AbsHolder
import com.sy277.app.base.holder.AbsItemHolder
import com.sy277.app.core.data.model.community.comment.CommentInfoVo
import com.sy277.app.databinding.ItemNewCommentBinding
import com.sy277.app1.view.GameDetailFragment

/** One comment with its replies; reply and like go through the page held by the adapter's tag. */
class NewCommentItemHolder(ctx: Context) : AbsItemHolder<CommentInfoVo.DataBean, NewCommentItemHolder.VH>(ctx) {
    class VH(view: View) : AbsHolder(view) {
        val vb = ItemNewCommentBinding.bind(view)
    }

    override fun getLayoutResId() = R.layout.item_new_comment

    override fun createViewHolder(view: View) = VH(view)

    override fun onBindViewHolder(holder: VH, item: CommentInfoVo.DataBean) {
        val vb = holder.vb
        val replies = item.reply_list.orEmpty()
        vb.tvUser.text = item.community_info?.user_nickname
        vb.tvContent.text = item.content
        // Each reply becomes one line, "nickname: content", in the list's order.
        vb.tvReplies.text = replies.joinToString("\n") { "${it.community_info?.user_nickname}: ${it.content}" }
        vb.tvReplies.visibility = if (replies.isEmpty()) View.GONE else View.VISIBLE
        vb.tvReply.text = mContext.getString(R.string.gd_reply, item.reply_count)
        vb.tvLike.text = mContext.getString(R.string.gd_like, item.like_count)
        vb.tvLike.isSelected = item.me_like == 1
        vb.vDivider.visibility = if (item.isLast) View.GONE else View.VISIBLE
        // Without a GameDetailFragment tag the bind stops here, and this call sets no click
        // listeners.
        val page = mAdapter.getTag(R.id.tag_fragment) as? GameDetailFragment ?: return
        vb.tvReply.setOnClickListener { if (page.checkLogin()) showReply(page, item) }
        // A comment already liked (me_like 1) ignores further taps; the selected state set above
        // shows that it is liked.
        vb.tvLike.setOnClickListener { if (page.checkLogin() && item.me_like != 1) page.setCommentLike(item.cid, item) }
    }

    private fun showReply(page: GameDetailFragment, item: CommentInfoVo.DataBean) {
        val input = EditText(mContext).apply { hint = mContext.getString(R.string.gd_reply_hint) }
        val send = Button(mContext).apply { text = mContext.getString(R.string.gd_send) }
        val dialog = Dialog(mContext)
        dialog.setContentView(LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(send)
        })
        send.setOnClickListener {
            val text = input.text.toString().trim()
            // Text that trims to nothing is dropped and the dialog stays open. Otherwise the
            // dialog and the button go to the page with the text, a null fourth argument and the
            // comment's id.
            if (text.isNotEmpty()) page.setCommentReply(dialog, send, text, null, item.cid, item)
        }
        dialog.show()
    }
}
