// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview is not served here): a RecyclerView that
// asks its LoadingListener for more when it comes to rest on its last item, until setNoMore(true).
package com.jcodecraeer.xrecyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class XRecyclerView(context: Context) : RecyclerView(context) {
    interface LoadingListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private var listener: LoadingListener? = null
    private var loadingMoreEnabled = true
    private var loadingData = false
    private var noMore = false

    fun setPullRefreshEnabled(enabled: Boolean) {}

    fun setLoadingMoreEnabled(enabled: Boolean) {
        loadingMoreEnabled = enabled
    }

    fun setLoadingListener(listener: LoadingListener) {
        this.listener = listener
    }

    fun loadMoreComplete() {
        loadingData = false
    }

    fun setNoMore(noMore: Boolean) {
        loadingData = false
        this.noMore = noMore
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        val lm = layoutManager as? LinearLayoutManager ?: return
        val count = adapter?.itemCount ?: 0
        if (state == SCROLL_STATE_IDLE && listener != null && loadingMoreEnabled && !loadingData && !noMore &&
            count > 0 && lm.findLastVisibleItemPosition() >= count - 1
        ) {
            loadingData = true
            listener?.onLoadMore()
        }
    }
}

/** A LinearLayoutManager that survives a data change during layout. */
class WrapContentLinearLM(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
