/*
 * Builds the home page. After lazy init it binds the view and requests App/init. On success it
 * stores the header style, feature flags, message count and search hints in shared statics, then
 * builds the header menu. Header tabs open search, downloads or messages in a
 * FragmentHolderActivity. Menu items swap the body page. FindEvent, delivered on the main thread,
 * opens search or the server list the same way.
 */
package com.sy277.v21.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mvvm.base.FragmentBarControl
import com.sy277.app.R
import com.sy277.app.base.BaseFragment
import com.sy277.app.base.BaseRecyclerAdapter
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.app.core.data.model.splash.SplashVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.game.GameDownloadManagerFragment
import com.sy277.app.core.view.message.MessageMainFragment
import com.sy277.app.core.view.search.SearchFragment
import com.sy277.app.core.view.server.ServerListFragment
import com.sy277.app.databinding.FragmentMainBinding
import com.sy277.app.network.Api
import com.sy277.app1.AppModel
import com.sy277.app1.core.view.main.holder.EnterItemHolder
import com.sy277.app1.model.main.recommend.EnterVo
import com.sy277.app2.jp.home.xinyou.XinYouScreen
import com.sy277.v21.event.FindEvent
import com.sy277.v26.widget.HeaderNavigationLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The home: the header with the menu from the init data, and the page of the selected menu item. */
class MainFragment : BaseFragment<ViewModel>() {

    /**
     * Static, so it keeps the last loaded header style for other screens. Each successful init
     * overwrites it.
     */
    companion object {
        /** The header style from the init data. */
        @JvmStatic
        var header: SplashVo.AppStyleVo.HeaderInfo? = null
    }

    private lateinit var vb: FragmentMainBinding

    override fun getLayoutResId() = R.layout.fragment_main

    override fun barControl() = FragmentBarControl(true, true, true, false, false)

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Bound before the request is sent, so vb is ready when the callback reaches showInit.
        vb = FragmentMainBinding.bind(rootView)
        Api.request("App/init", emptyMap(), InitDataVo::class.java, object : OnBaseCallback<InitDataVo>() {
            override fun onSuccess(data: InitDataVo?) {
                val init = data?.data ?: return
                // A null body, a failed state or a fragment that is no longer added all skip the
                // update.
                if (data.isStateOK && isAdded) showInit(init)
            }
        })
    }

    private fun showInit(init: InitDataVo.DataBean) {
        header = init.header
        // Only the value 1 turns a flag on. Any other value, such as 0 or 2, turns it off.
        AppModel.GMControl = init.gm_control == 1
        AppModel.cloudGameControl = init.cloud_game == 1
        HeaderNavigationLayout.messageCount.intValue = init.msg_count
        // The existing list is cleared and refilled rather than replaced, so anything holding it
        // sees the new hints. A null hint list leaves it empty.
        HeaderNavigationLayout.searchText.apply { clear(); addAll(init.search_hint.orEmpty()) }
        // Tabs go to onTab by their key. Item selection ignores the first argument and passes only
        // the item to showPage.
        vb.header.setMenu(init.menu.orEmpty(), ::onTab) { _, item -> showPage(item) }
    }

    /**
     * An unknown tab key returns without opening anything.
     */
    private fun onTab(tab: String) {
        val page = when (tab) {
            "search" -> SearchFragment()
            "download" -> GameDownloadManagerFragment()
            "message" -> MessageMainFragment()
            else -> return
        }
        FragmentHolderActivity.startFragmentInActivity(_mActivity, page)
    }

    /** The body: the recommend list, the new games, or a plain page with the item's title. */
    private fun showPage(item: InitDataVo.MenuItem) {
        // Clearing first keeps exactly one page in the body.
        vb.flBody.removeAllViews()
        // Any type other than recommend or xinyou shows a plain text view with the item's title.
        vb.flBody.addView(when (item.type) {
            "recommend" -> recommendPage()
            "xinyou" -> ComposeView(_mActivity).apply { setContent { XinYouScreen() } }
            else -> TextView(_mActivity).apply { text = item.title }
        })
    }

    private fun recommendPage(): View {
        // The adapter is made before the request, so the callback can fill a list that has already
        // been returned and attached.
        val adapter = BaseRecyclerAdapter.Builder<Any>().bind(EnterVo::class.java, EnterItemHolder(_mActivity)).build()
        Api.request("Index/recommend", emptyMap(), EnterVo::class.java, object : OnBaseCallback<EnterVo>() {
            override fun onSuccess(data: EnterVo?) {
                // A null response and a failed state are both dropped, leaving the list empty.
                if (data?.isStateOK != true) return
                // The whole response becomes a single item, drawn by EnterItemHolder.
                adapter.addData(data)
            }
        })
        return RecyclerView(_mActivity).apply {
            layoutManager = LinearLayoutManager(_mActivity)
            this.adapter = adapter
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFind(event: FindEvent) {
        // isServer true opens the server list. Otherwise the game search opens.
        FragmentHolderActivity.startFragmentInActivity(_mActivity, if (event.isServer) ServerListFragment() else SearchFragment())
    }
}
