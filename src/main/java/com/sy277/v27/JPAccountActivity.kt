/*
 * Builds an account and settings screen in Compose, plus a second page for privacy links and
 * permissions. Both pages live in this one activity and are switched by the shared isFirst flag.
 * Profile data comes from an AccountVM, and the screen reads it through remembered state holders.
 * Rows either open fragments or browser pages, or show dialogs that call back into the view model.
 * The view model is refreshed on resume and on EventBus user events. Avatar changes go from
 * onImageSelect to a temp file in externalCacheDir, then to the upload.
 */
package com.sy277.v27

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.luck.picture.lib.UriHelper
import com.sy277.app.R
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.tool.utilcode.KeyboardUtils
import com.sy277.app.core.ui.dialog.CustomDialog
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.core.view.game.GameDownloadManagerFragment
import com.sy277.app.core.view.user.BindPhoneFragment
import com.sy277.app.core.view.user.CertificationFragment
import com.sy277.app.core.view.user.MobileModifyPasswordFragment
import com.sy277.app.core.view.user.PasswordModifyPasswordFragment
import com.sy277.app.databinding.LayoutDialogNicknameEditBinding
import com.sy277.app.databinding.LayoutDialogUserPortraitPickBinding
import com.sy277.app.glide.GlideModuleConfig
import com.sy277.app.model.UserInfoModel
import com.sy277.app.network.utils.AppChannelUtils
import com.sy277.app.utils.cache.FolderUtils
import com.sy277.app1.AppModel
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.jp.compounent.T5
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C2
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.C8
import com.sy277.jp.CE
import com.sy277.jp.CF3
import com.sy277.jp.RCS10
import com.sy277.jp.White
import com.sy277.v22.ui.DestroyUserFragment
import com.sy277.v31.click
import com.tencent.mmkv.MMKV
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class JPAccountActivity : BaseJPActivity() {
    companion object {
        /**
         * Static pointer to the live instance, set in onCreate and cleared in onDestroy only while
         * it still points at the same object.
         */
        var activity: JPAccountActivity? = null
        /**
         * Set to true only by the logout confirm handler. Nothing in this class ever sets it back
         * to false.
         */
        var isLogOut = false
        /**
         * One Compose state shared by every instance of this activity. True renders AccountSafe
         * and false renders PrivacyAndPermission. onCreate and finish both put it back to true, so
         * each new visit starts on the account page.
         */
        val isFirst = mutableStateOf(true)
    }

    /**
     * Built on the first nickname tap and then kept, so later taps reshow the same dialog and the
     * same input field.
     */
    var nickNameDialog: AlertDialog? = null
    /**
     * Built on the first avatar tap and then kept. Its click listeners capture this field, not a
     * local, so they always dismiss the current dialog.
     */
    var userPortraitPickDialog: CustomDialog? = null
    /**
     * Starts as a directly constructed instance. The first Content call replaces it with the
     * composition's viewModel() instance. onResume, the EventBus handler and the dialogs use
     * whichever instance the field holds when they run.
     */
    var vm = AccountVM()

    /**
     * EventBus subscriber for user data posts. It is registered in onCreate and removed in
     * onDestroy. It ignores the payload and asks the view model to reload the user.
     */
    @Subscribe
    fun onUserFresh(vo: UserInfoVo.DataBean) {
        vm.initUser()
    }

    /**
     * Stores the viewModel() instance into the field so that code outside composition talks to the
     * same object the UI observes. It then picks a page from the shared flag.
     */
    @Composable
    override fun Content() {
        val vm: AccountVM = viewModel()
        this.vm = vm
        
        // remember returns the companion's own state object, so reading value here subscribes to
        // it. A write from any row or back arrow recomposes this branch and swaps the page.
        val isAccountPage = remember { isFirst }
        if (isAccountPage.value) {
            AccountSafe()
        } else {
            PrivacyAndPermission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reset before anything else, so a new instance opens on the account page even if an
        // earlier instance left the flag false.
        isFirst.value = true
        super.onCreate(savedInstanceState)
        activity = this
        EventBus.getDefault().register(this)
    }

    override fun finish() {
        // Resetting here covers every exit path that goes through finish, including the logout
        // confirm. The next launch then shows the account page, not the privacy page.
        isFirst.value = true
        super.finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The identity check keeps a newer instance, already stored in the static field, from
        // being cleared by an older one being destroyed.
        if (activity === this) activity = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example after a bind-phone or certification
        // fragment closes, so those changes show up without a manual refresh.
        vm.initUser()
    }

    /**
     * Main account page: a header bar, then a scrolling list of grouped sections. The first two
     * groups appear only once the view model holds a user. The logout bar appears only while
     * UserInfoModel reports a login.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun AccountSafe() {
        // Each remember keeps the view model's state holder object from the first composition.
        // Reading value later still tracks updates, but a different view model assigned afterwards
        // would not be picked up.
        val notification = remember { vm.notification }
        val user = remember { vm.user }
        val mobile = remember { vm.mobile }
        val realNameId = remember { vm.realNameId }
        val version = remember { vm.version }
        val cacheSize = remember { vm.cacheSize }
        val nick = remember { vm.nick }
        val icon = remember { vm.icon }
        val iconState = remember { vm.iconState }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(CF3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Spacer as tall as AppModel.statusBarHeight, read as dp, so the header is drawn below
            // the status bar.
            Box(
                modifier = Modifier
                    .background(White)
                    .fillMaxWidth()
                    .height(AppModel.statusBarHeight.dp)
            )
            Box(
                modifier = Modifier
                    .background(White)
                    .fillMaxWidth()
                    .height(48.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The tappable area is 48dp. The inner 14dp padding on each side leaves 48 − 28 =
                // 20dp for the icon itself. Tapping it leaves the activity.
                Image(
                    painter = painterResource(R.mipmap.back_black),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(48.dp)
                        .click {
                            finish()
                        }
                        .padding(14.dp),
                    contentScale = ContentScale.Inside
                )
                T(
                    I18nHelper.getStr(R.string.code_68a8239f),
                    18f,
                    C2,
                    Modifier.align(Alignment.Center),
                    true
                )
            }
            // weight(1F) gives the list all the height left below the spacer and the 48dp header,
            // so the list scrolls instead of pushing past the screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1F)
                    .background(CF3)
            ) {
                // Without a user object, the profile and security groups are left out entirely.
                // Only downloads, settings, the other section and the logout area remain.
                if (user.value != null) {
                    item {
                        SectionTitle(I18nHelper.getStr(R.string.code_68a823a0))
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 15.dp)
                                .wrapContentHeight()
                                .background(
                                    color = White,
                                    shape = RCS10
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Passes no action, so the row is not clickable and shows no arrow.
                            CommonItem(
                                title = I18nHelper.getStr(R.string.code_68a823a1),
                                value = user.value?.username ?: "",
                                color = C6
                            )
                            ItemDivider()
                            CommonItem(
                                title = I18nHelper.getStr(R.string.code_68a823a2),
                                value = nick.value ?: ""
                            ) {
                                setUserNickName()
                            }
                            ItemDivider()
                            // When iconState is true, the row shows the local cropped file instead
                            // of the remote icon URL. doRealPath sets it to true before the upload
                            // starts, so the new picture appears at once. The placeholder and
                            // error image cover a null or failed model.
                            CommonItem(
                                title = I18nHelper.getStr(R.string.code_68a823a3),
                                value = "",
                                other = {
                                    GlideImage(
                                        model = if (iconState.value) File(externalCacheDir, "crop_temp.jpeg") else icon.value,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(28.dp)
                                            .clip(CircleShape),
                                        requestBuilderTransform = {
                                            it.placeholder(R.mipmap.ic_user_login)
                                                .error(R.mipmap.ic_user_login)
                                        }
                                    )
                                }
                            ) {
                                userPortraitPick()
                            }
                        }
                    }

                    item {
                        SectionTitle(I18nHelper.getStr(R.string.code_68a823a4))
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 15.dp)
                                .wrapContentHeight()
                                .background(
                                    color = White,
                                    shape = RCS10
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {

                            // Mobile binding and real-name rows, with their trailing divider,
                            // appear only when AppModel.isCN() is true.
                            if (AppModel.isCN()) {
                                // A null number shows the fallback string. Both null and empty
                                // turn the text red. For example, mobile "" shows an empty value
                                // in red, and null shows the fallback text in red.
                                CommonItem(
                                    title = I18nHelper.getStr(R.string.code_68a823a5),
                                    value = mobile.value ?: I18nHelper.getStr(R.string.code_68a823a6),
                                    color = if (mobile.value.isNullOrEmpty()) Color(0xFFFF1414) else C6
                                ) {
                                    // The number is read at tap time. The fragment gets a bound
                                    // flag equal to a non-empty number, plus the number or "".
                                    val mobileNumber = mobile.value
                                    FragmentHolderActivity.startFragmentInActivity(
                                        this@JPAccountActivity, BindPhoneFragment.newInstance(
                                            !mobileNumber.isNullOrEmpty(),
                                            mobileNumber ?: ""
                                        )
                                    )
                                }
                                ItemDivider()
                                CommonItem(
                                    title = I18nHelper.getStr(R.string.code_68a823a7),
                                    value = realNameId.value ?: I18nHelper.getStr(R.string.code_68a823a6),
                                    color = if (realNameId.value.isNullOrEmpty()) Color(0xFFFF1414) else C6,
                                    action = if (!realNameId.value.isNullOrEmpty()) null else {
                                        {
                                            FragmentHolderActivity.startFragmentInActivity(
                                                this@JPAccountActivity,
                                                CertificationFragment.newInstance(
                                                    I18nHelper.getStr(R.string.string_certification_tip_2)
                                                )
                                            )
                                        }
                                    }
                                )
                                ItemDivider()
                            }

                            CommonItem(
                                title = I18nHelper.getStr(R.string.code_68a823a9),
                                value = ""
                            ) {
                                // In CN mode, changing the password needs a bound mobile; without
                                // one, the tap only shows an error toast. Outside CN mode, it
                                // always opens the password-based change screen.
                                if (AppModel.isCN()) {
                                    if (!mobile.value.isNullOrEmpty()) {
                                        FragmentHolderActivity.startFragmentInActivity(
                                            this@JPAccountActivity,
                                            MobileModifyPasswordFragment.newInstance()
                                        )
                                    } else {
                                        ToastT.error(I18nHelper.getStr(R.string.code_68a823aa))
                                    }
                                } else {
                                    FragmentHolderActivity.startFragmentInActivity(
                                        this@JPAccountActivity, PasswordModifyPasswordFragment.newInstance()
                                    )
                                }
                            }
                        }
                    }
                }

                item {
                    SectionTitle(I18nHelper.getStr(R.string.code_68a823ab))
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .wrapContentHeight()
                            .background(
                                color = White,
                                shape = RCS10
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        CommonItem(
                            title = I18nHelper.getStr(R.string.code_68a823ab),
                            value = I18nHelper.getStr(R.string.code_68a823ad)
                        ) {
                            FragmentHolderActivity
                                .startFragmentInActivity(this@JPAccountActivity, GameDownloadManagerFragment())
                        }
                    }
                }

                item {
                    SectionTitle(I18nHelper.getStr(R.string.code_68a823ae))
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .wrapContentHeight()
                            .background(
                                color = White,
                                shape = RCS10
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Switches this same activity to the privacy page. No new screen is
                        // started.
                        CommonItem(
                            title = I18nHelper.getStr(R.string.code_68a823ae),
                            value = "",
                            action = { isFirst.value = false }
                        )
                        ItemDivider()
                        // The value text follows the notification boolean. The tap only calls the
                        // view model's toggle and relies on that state changing to update the
                        // label.
                        CommonItem(
                            title = I18nHelper.getStr(R.string.code_68a823b0),
                            value = if (notification.value) I18nHelper.getStr(R.string.code_68a823b1) else I18nHelper.getStr(R.string.code_68a823b2),
                            action = { vm.toggleNotification() }
                        )
                    }
                }


                item {
                    SectionTitle(I18nHelper.getStr(R.string.code_68a823b3))
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .wrapContentHeight()
                            .background(
                                color = White,
                                shape = RCS10
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        CommonItem(
                            title = I18nHelper.getStr(R.string.code_68a823b4),
                            value = I18nHelper.getStr(R.string.code_68a823b5)
                        ) {
                            // Passes the activity and a message to the view model, which decides
                            // when and how to show it.
                            vm.delayToast(this@JPAccountActivity, I18nHelper.getStr(R.string.code_68a823b6))

                        }
                        ItemDivider()
                        CommonItem(
                            title = I18nHelper.getStr(R.string.code_68a823b7),
                            value = cacheSize.value ?: ""
                        ) {
                            // Passes the composition's view model, so a successful clear can
                            // refresh the size this row shows.
                            clearCache(vm)
                        }
                        ItemDivider()
                        CommonItem(
                            title = I18nHelper.getStr(R.string.code_68a823b9),
                            value = version.value ?: ""
                        ) {
                            vm.getAppVersion(this@JPAccountActivity)
                        }
                    }
                }
                item {
                    // Shows the channel text only when both Build strings equal these exact
                    // literals. On any other device this box is not composed.
                    if (Build.BRAND == "Apple" && Build.PRODUCT == "A88ProMax") {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(15.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                AppChannelUtils.printChannel(),
                                14f,
                                C6,
                                Modifier
                            )
                        }
                    }
                    // Read straight from UserInfoModel while composing, not from a Compose state.
                    if (UserInfoModel.getInstance().isLogined) {
                        // Modifier order sets the layout. The first background covers the whole 15
                        // + 42 + 15 = 72dp band. The second background and the click cover only
                        // the inner 42dp bar.
                        Box(
                            modifier = Modifier
                                .background(CF3)
                                .padding(vertical = 15.dp)
                                .fillMaxWidth()
                                .height(42.dp)
                                .background(White)
                                .click {
                                    userLogout()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T5(
                                I18nHelper.getStr(R.string.code_68a823bc),
                                12f,
                                C8,
                                Modifier
                            )
                        }
                    }
                }
            }
        }
        // The Unit key runs init once each time AccountSafe enters composition. Switching to the
        // privacy page and back disposes and recreates it, so init runs again.
        LaunchedEffect(Unit) {
            vm.init()
        }
    }

    /**
     * Group heading, padded 15dp at start and top and 10dp below, placed above each rounded white
     * group.
     */
    @Composable
    fun SectionTitle(text: String) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 15.dp, bottom = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            T(
                text,
                16f,
                C2,
                Modifier,
                true
            )
        }
    }

    /**
     * Shared row used on both pages. The title fills the free width, and the value or custom
     * content plus an optional arrow follow on the right. A null action makes the row inert and
     * drops the arrow, which is how read-only rows are shown.
     */
    @Composable
    fun CommonItem(
        title: String,
        value: String,
        color: Color = C6,
        other: (@Composable () -> Unit)? = null,
        action: (() -> Unit)? = null
    ) {
        // Rows with custom content, such as the 28dp avatar, get 48dp instead of 40dp. The click
        // handler is registered either way but is enabled only when an action exists.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (other == null) 40.dp else 48.dp)
                .click(
                    enabled = action != null,
                    onItemClick = { action?.invoke() }
                )
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1F) lets the title take all the width not used by the value and the arrow,
            // which pushes them to the right edge.
            T(
                title, 14F, C3,
                Modifier.weight(1F)
            )
            // When other is given, value and color are ignored.
            if (other != null) {
                other()
            } else
                T(
                    value,
                    14F,
                    color,
                    Modifier
                )
            // The arrow is shown only when the row is clickable.
            if (action != null) {
                Image(
                    painter = painterResource(R.mipmap.ic_arrow_right),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(14.dp)
                )
            }
        }
    }

    @Composable
    fun ItemDivider() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(CE)
        )
    }

    /**
     * Second page, shown while isFirst is false. It lists service pages, system settings,
     * permission requests and, for a logged-in CN user, an account removal entry.
     */
    @Composable
    fun PrivacyAndPermission() {
        // Same remembered-holder pattern as AccountSafe. Only the null check on the user matters
        // here.
        val user = remember { vm.user }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(CF3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .background(White)
                    .fillMaxWidth()
                    .height(AppModel.statusBarHeight.dp)
            )
            Box(
                modifier = Modifier
                    .background(White)
                    .fillMaxWidth()
                    .height(48.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(R.mipmap.back_black),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(48.dp)
                        .click {
                            // Goes back to the account page inside this activity instead of
                            // finishing it.
                            isFirst.value = true
                        }
                        .padding(14.dp),
                    contentScale = ContentScale.Inside
                )
                T(
                    I18nHelper.getStr(R.string.code_68a823bd),
                    18f,
                    C2,
                    Modifier.align(Alignment.Center),
                    true
                )
            }
            Column(
                modifier = Modifier
                    .padding(top = 15.dp)
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(
                        color = White,
                        shape = RCS10
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CommonItem(
                    title = I18nHelper.getStr(R.string.code_68a823be),
                    value = ""
                ) {
                    // Each service row passes a different number to BrowserActivity.toService,
                    // which picks the page to open.
                    BrowserActivity.toService(this@JPAccountActivity, 2)

                }
                ItemDivider()
                CommonItem(
                    title = I18nHelper.getStr(R.string.code_68a823bf),
                    value = ""
                ) {
                    BrowserActivity.toService(this@JPAccountActivity, 1)

                }
                ItemDivider()
                CommonItem(
                    title = I18nHelper.getStr(R.string.code_68a823c0),
                    value = ""
                ) {
                    BrowserActivity.toService(this@JPAccountActivity, 4)
                }
                ItemDivider()
                CommonItem(
                    title = I18nHelper.getStr(R.string.code_68a823c1),
                    value = I18nHelper.getStr(R.string.code_68a823c2)
                ) {
                    // Opens the system app-details screen, where the user can manage this app's
                    // permissions.
                    AppUtils.launchAppDetailsSettings()

                }
                ItemDivider()
                CommonItem(
                    title = I18nHelper.getStr(R.string.code_68a823c3),
                    "评论,${I18nHelper.getStr(R.string.code_68a823a3)},客服上传拍照图片"
                ) {
                    // Requests the camera group with no callback, so this row does not act on the
                    // result.
                    PermissionUtils.permission("CAMERA")
                        .request()
                }
                ItemDivider()
                CommonItem(
                    title = I18nHelper.getStr(R.string.code_68a823c5),
                    value = I18nHelper.getStr(R.string.code_68a823c6)
                ) {
                    PermissionUtils.permission("STORAGE").request()
                }

                // The account removal row appears only with a loaded user in CN mode. The divider
                // sits inside the check, so the group never ends with a stray line.
                if (user.value != null && AppModel.isCN()) {
                    ItemDivider()
                    CommonItem(
                        title = I18nHelper.getStr(R.string.code_68a823c7),
                        value = "",
                        color = Color(0xFFFF1414)
                    ) {
                        FragmentHolderActivity.startFragmentInActivity(
                            this@JPAccountActivity,
                            DestroyUserFragment()
                        )
                    }
                }
            }
        }
    }

    /**
     * 用户退出登录
     */
    private fun userLogout() {
        // Asks for confirmation first. The negative button only closes the dialog.
        val mDialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(I18nHelper.getStr(R.string.tishi))
            .setMessage(I18nHelper.getStr(R.string.shifoutuichudenglu))
            .setPositiveButton(I18nHelper.getStr(R.string.shi)) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                // Logs out first, then raises isLogOut, then finishes. finish also resets the page
                // flag for the next launch.
                UserInfoModel.getInstance().logout()
                isLogOut = true
                finish()
            }
            .setNegativeButton(I18nHelper.getStr(R.string.fou)) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .create()
        mDialog.show()
    }

    /**
     * 清理缓存
     */
    private fun clearCache(vm: AccountVM) {
        // Asks before deleting. On confirm, only the Glide disk cache directory returned by
        // GlideModuleConfig is removed.
        val mDialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(I18nHelper.getStr(R.string.tishi))
            .setMessage(I18nHelper.getStr(R.string.shifouqingchuhuancun))
            .setPositiveButton(I18nHelper.getStr(R.string.shi)) { di: DialogInterface, which: Int ->
                di.dismiss()
                val glideCachedDir = GlideModuleConfig.getGlideDiskCachePath(this)
                // The success toast and the size refresh run only when deleteDir returns true. A
                // failure gives no message.
                if (FolderUtils.deleteDir(glideCachedDir)) {
                    ToastT.success(I18nHelper.getStr(R.string.qinglihuancunchenggong))
                    // The displayed size is refreshed only while the MMKV flag IS_STORE_APP reads
                    // false.
                    if (!MMKV.defaultMMKV().decodeBool("IS_STORE_APP"))
                        vm.freshSize()
                }
            }
            .setNegativeButton(I18nHelper.getStr(R.string.fou)) { di: DialogInterface, which: Int -> di.dismiss() }
            .create()
        mDialog.show()
    }

    /**
     * 设置昵称
     */
    private fun setUserNickName() {
        // The dialog and its binding are built once and reused on later taps.
        if (nickNameDialog == null) {
            // The binding is created inside the null check, so the click lambda keeps this first
            // binding for the life of the dialog.
            val binding = LayoutDialogNicknameEditBinding.inflate(LayoutInflater.from(this))
            nickNameDialog = AlertDialog.Builder(this)
                .setTitle(I18nHelper.getStr(R.string.qingshurunicheng))
                .setView(binding.root)
                .setNegativeButton(I18nHelper.getStr(R.string.queding)) { _: DialogInterface?, _: Int ->
                    val nickName = binding.etNickName.text.toString().trim()
                    if (TextUtils.isEmpty(nickName)) {
                        // The field's hint is reused as the warning text. The early return skips
                        // the update, and the dialog still closes as AlertDialog buttons do.
                        ToastT.warning(binding.etNickName.hint)
                        return@setNegativeButton
                    }
                    modifyNickName(nickName)
                }.create()
        }
        // The dialog must be shown before findViewById can reach its content. The non-null
        // assertions need the et_nick_name view to be in the inflated layout.
        nickNameDialog?.show()
        KeyboardUtils.showSoftInput(this, nickNameDialog!!.findViewById<View>(R.id.et_nick_name)!!)
    }

    /**
     * Forwards the trimmed, non-empty name to the view model, which performs the change.
     */
    private fun modifyNickName(nickName: String) {
        vm.modifyNickName(nickName)
    }

    /**
     * 设置用户头像
     */
    private fun userPortraitPick() {
        // A bottom sheet as wide as the parent and as tall as its content, with cancel, album and
        // camera options, built once and reused.
        if (userPortraitPickDialog == null) {
            val binding = LayoutDialogUserPortraitPickBinding.inflate(LayoutInflater.from(this))
            userPortraitPickDialog =
                CustomDialog(this, binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            binding.tvCancel.setOnClickListener {
                if (userPortraitPickDialog != null && userPortraitPickDialog!!.isShowing) {
                    userPortraitPickDialog?.dismiss()
                }
            }
            binding.tvAlbum.setOnClickListener {
                if (userPortraitPickDialog != null && userPortraitPickDialog!!.isShowing) {
                    userPortraitPickDialog?.dismiss()
                }
                // Opens the gallery picker at once if STORAGE is already granted. Otherwise it
                // asks first, opens the picker only if every requested permission is granted, and
                // warns if not.
                if (PermissionUtils.isGranted("STORAGE")) {
                    getImageFromGallery()
                } else {
                    PermissionUtils.permission("STORAGE").callback { isAllGranted, _, _, _ ->
                        if (isAllGranted) {
                            getImageFromGallery()
                        } else {
                            ToastT.warning(I18nHelper.getStr(R.string.code_68a823c5))
                        }
                    }.request()
                }
            }
            binding.tvCamera.setOnClickListener {
                if (userPortraitPickDialog != null && userPortraitPickDialog!!.isShowing) {
                    userPortraitPickDialog?.dismiss()
                }
                // Same flow for CAMERA, except a denial gives no feedback here.
                if (PermissionUtils.isGranted("CAMERA")) {
                    getImageFromCamera()
                } else {
                    PermissionUtils.permission("CAMERA")
                        .callback { isAllGranted, _, _, _ ->
                            if (isAllGranted) {
                                getImageFromCamera()
                            }
                        }.request()
                }
            }
        }
        userPortraitPickDialog?.show()
    }

    /**
     * 选择完/拍照完毕
     *
     * @param image 本地存储的图片 path  可能是 无效的uri
     */
    override fun onImageSelect(image: String) {
        // The incoming string may be an unusable URI, so UriHelper converts it to a real path
        // first. The non-null assertion requires that this conversion gives a value.
        val realImage = UriHelper.getRealImage(this, image)
        doRealPath(realImage!!)
    }

    /**
     * Copies the chosen picture to crop_temp.jpeg in externalCacheDir, the same file the avatar
     * row shows when iconState is true, then uploads that copy. A path that does not exist does
     * nothing.
     */
    private fun doRealPath(image: String) {
        val imageFile = File(image)
        if (imageFile.exists()) {
            //新的图片地址
            val imageTempPathFile = File(externalCacheDir, "crop_temp.jpeg")

            //修改文件不是同一个地址   但是 本地文件返回可能就是同一个地址
            if (imageFile.absolutePath != imageTempPathFile.absolutePath) {
                // Only registers the file for deletion when the JVM exits. The copy below still
                // writes to it now.
                imageTempPathFile.deleteOnExit()
                // If the library copy reports failure, the file's bytes are written straight to
                // the temp path instead.
                if (!FileUtils.copy(imageFile, imageTempPathFile)) {
                    imageTempPathFile.writeBytes(imageFile.readBytes())
                }
            }
            // Set before the upload starts, so the avatar row switches to the local file without
            // waiting for the server.
            vm.iconState.value = true
            userPortraitUpload(imageTempPathFile)
        }
    }

    /**
     * 上传 用户头像
     *
     * @param localPathFile 本地文件
     */
    private fun userPortraitUpload(localPathFile: File) {
        // Hands the file and the activity to the view model, which performs the upload.
        vm.uploadUserIcon(localPathFile, this)
    }
}
