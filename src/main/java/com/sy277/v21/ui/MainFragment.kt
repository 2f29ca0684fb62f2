package com.sy277.v21.ui

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModel
import com.mvvm.base.FragmentBarControl
import com.sy277.app.R
import com.sy277.app.base.BaseFragment
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.app.core.data.model.splash.SplashVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.game.GameDownloadManagerFragment
import com.sy277.app.core.view.message.MessageMainFragment
import com.sy277.app.core.view.search.SearchFragment
import com.sy277.app.databinding.FragmentMainBinding
import com.sy277.app.network.Api
import com.sy277.app1.AppModel
import com.sy277.v26.widget.HeaderNavigationLayout

/** The home: the header with the menu from the init data, and the page of the selected menu item. */
class MainFragment : BaseFragment<ViewModel>() {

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
        vb = FragmentMainBinding.bind(rootView)
        Api.request("App/init", emptyMap(), InitDataVo::class.java, object : OnBaseCallback<InitDataVo>() {
            override fun onSuccess(data: InitDataVo?) {
                val init = data?.data ?: return
                if (data.isStateOK && isAdded) showInit(init)
            }
        })
    }

    private fun showInit(init: InitDataVo.DataBean) {
        header = init.header
        AppModel.GMControl = init.gm_control == 1
        AppModel.cloudGameControl = init.cloud_game == 1
        HeaderNavigationLayout.messageCount.intValue = init.msg_count
        HeaderNavigationLayout.searchText.apply { clear(); addAll(init.search_hint.orEmpty()) }
        vb.header.setMenu(init.menu.orEmpty(), ::onTab) { _, item -> showPage(item) }
    }

    private fun onTab(tab: String) {
        val page = when (tab) {
            "search" -> SearchFragment()
            "download" -> GameDownloadManagerFragment()
            "message" -> MessageMainFragment()
            else -> return
        }
        FragmentHolderActivity.startFragmentInActivity(_mActivity, page)
    }

    private fun showPage(item: InitDataVo.MenuItem) {
        vb.flBody.removeAllViews()
        vb.flBody.addView(TextView(_mActivity).apply { text = item.title })
    }
}
