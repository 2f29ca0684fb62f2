/*
 * Shows each StoreBean as a centred text row of amount and currency, and draws the row whose
 * position equals the shared PayDataHelper.CURRENT_ITEM as selected. A tap goes through pick,
 * which stores the position in that shared field, redraws every row so the old highlight clears,
 * and then passes the amount on. Rows only appear after setData, since the list starts empty.
 */
package com.sy277.app.core.view.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sy277.app.core.data.model.pay.StoreBean
import com.sy277.v22.PayDataHelper

/** The pay dialog's amount list: a tap selects an amount (PayDataHelper.CURRENT_ITEM) and hands it to onPick. */
class StoreAdapter(private val onPick: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var list: List<StoreBean> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<StoreBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun pick(position: Int) {
        // A stale or out-of-range position, such as the -1 a holder being removed reports, returns
        // here and leaves the selection unchanged.
        val bean = list.getOrNull(position) ?: return
        PayDataHelper.CURRENT_ITEM = position
        notifyDataSetChanged()
        onPick(bean.amount)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { gravity = Gravity.CENTER; setPadding(0, 24, 0, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val selected = position == PayDataHelper.CURRENT_ITEM
        (holder.itemView as TextView).apply {
            text = "${list[position].amount} ${list[position].currency}"
            setTextColor(if (selected) Color.WHITE else Color.DKGRAY)
            setBackgroundColor(if (selected) 0xFFFF7D00.toInt() else 0xFFEEEEEE.toInt())
            setOnClickListener { pick(holder.bindingAdapterPosition) }
        }
    }
}
