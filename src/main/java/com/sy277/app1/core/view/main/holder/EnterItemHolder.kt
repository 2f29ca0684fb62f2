/*
 * Shows an EnterVo row as a horizontal Compose strip of icon-and-title entries, each of which
 * opens a page picked by its menu id. The framework inflates item_enter through getLayoutResId,
 * wraps the view with createViewHolder, then calls onBindViewHolder, which sets Compose content on
 * the binding. A tap on an entry goes to jump, which reads the login state at that moment and
 * starts either the target page or the login screen.
 */
package com.sy277.app1.core.view.main.holder

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.AppBuildConfig
import com.sy277.app.R
import com.sy277.app.base.holder.AbsHolder
import com.sy277.app.base.holder.AbsItemHolder
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.core.view.transaction.TransactionMainFragment
import com.sy277.app.databinding.ItemEnterBinding
import com.sy277.app.model.UserInfoModel
import com.sy277.app1.AppModel
import com.sy277.app1.model.main.recommend.EnterVo
import com.sy277.app1.model.main.recommend.IconMenuListItem
import com.sy277.app2.jp.JPActivity
import com.sy277.app2.jp.compounent.Space
import com.sy277.app2.jp.compounent.T5
import com.sy277.jp.c3
import com.sy277.jp.page.fuli.JPFuliActivity
import com.sy277.jp.page.plus.JPPlusActivity
import com.sy277.jp.page.vip88.JP88VipActivity
import com.sy277.jp.white
import com.sy277.v21.ui.Active648Fragment
import com.sy277.v31.click
import com.sy277.v31.vip.JPVipActivity

/**
 * List item holder that pairs EnterVo data with EnterVHolder views.
 */
class EnterItemHolder(context: Context) :
    AbsItemHolder<EnterVo, EnterItemHolder.EnterVHolder>(context) {

    // Opens the page for a menu id; every entry requires a logged-in user.
    private fun jump(id: Int) {
        // A null menu id becomes 0 at the click site, so it lands in else together with any id
        // outside 1 to 7. The tap then does nothing and does not open the login screen either.
        when (id) {
            // Login is checked on each tap, not at bind time. A user who logs in and comes back
            // can use the same entry without a rebind.
            1 -> if (UserInfoModel.instance.isLogined()) {
                JP88VipActivity.jump(mContext)
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            2 -> if (UserInfoModel.instance.isLogined()) {
                JPActivity.jump(1, mContext, true)
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            3 -> if (UserInfoModel.instance.isLogined()) {
                JPVipActivity.jump(mContext)
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            4 -> if (UserInfoModel.instance.isLogined()) {
                JPFuliActivity.jump(mContext)
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            5 -> if (UserInfoModel.instance.isLogined()) {
                // A new fragment instance is created on each tap and hosted by
                // FragmentHolderActivity.
                FragmentHolderActivity.startFragmentInActivity(mContext, Active648Fragment())
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            6 -> if (UserInfoModel.instance.isLogined()) {
                FragmentHolderActivity.startFragmentInActivity(mContext, TransactionMainFragment())
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            7 -> if (UserInfoModel.instance.isLogined()) {
                JPPlusActivity.jump(mContext)
            } else {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
            else -> {}
        }
    }

    @OptIn(ExperimentalGlideComposeApi::class)
    override fun onBindViewHolder(holder: EnterVHolder, item: EnterVo) {
        // If itemView was null, bd is null and nothing is drawn. When a recycled holder is
        // rebound, setContent replaces the earlier strip with one built from the new item.
        holder.bd?.cv?.setContent {
            LazyRow(modifier = Modifier.fillMaxSize().background(white)) {
                // One lazy slot per data element. With empty data, only the trailing spacer stays.
                items(item.data.size) { index ->
                    val menuItem: IconMenuListItem = item.data[index]
                    // Menu id 6 is hidden under GM control or for update id 48.
                    val hidden = menuItem.menu_id == 6 &&
                        (AppModel.GMControl || AppBuildConfig.APP_UPDATE_ID.toIntOrNull() == 48)
                    // A hidden entry keeps its slot index but emits no content, so it takes no
                    // width in the row.
                    if (!hidden) {
                        // Each entry gets 12dp start padding and is held between 54dp and 80dp
                        // wide. With three visible entries, the row begins with a 12dp gap and has
                        // 12dp gaps between entries.
                        Column(
                            modifier = Modifier
                                .click { jump(menuItem.menu_id ?: 0) }
                                .padding(start = 12.dp)
                                .widthIn(54.dp, 80.dp)
                                .wrapContentWidth()
                                .fillMaxHeight(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The height is fixed at 42dp and FillHeight scales the width to the
                            // image's aspect ratio, so wide icons are not cropped.
                            GlideImage(
                                model = menuItem.pic,
                                contentDescription = null,
                                modifier = Modifier.height(42.dp),
                                contentScale = ContentScale.FillHeight
                            )
                            Space(3)
                            // A null title shows as empty text below a 3dp gap.
                            T5(menuItem.title ?: "", 12.5f, c3)
                        }
                    }
                }
                // This spacer comes after all entries, so the last one gets a 12dp right margin
                // that matches the start padding.
                item { Space(12) }
            }
        }
    }

    /**
     * Layout inflated for this row; its root is later bound by ItemEnterBinding.
     */
    override fun getLayoutResId(): Int {
        return R.layout.item_enter
    }

    override fun createViewHolder(view: View?): EnterVHolder {
        return EnterVHolder(view)
    }

    inner class EnterVHolder(itemView: View?) : AbsHolder(itemView) {
        /**
         * The binding is null when no view is given, which is why every access in onBindViewHolder
         * uses safe calls.
         */
        val bd: ItemEnterBinding? = itemView?.let { ItemEnterBinding.bind(it) }
    }
}
