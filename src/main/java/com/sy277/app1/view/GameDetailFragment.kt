/*
 * Shows one game's detail screen as two pager pages: a Compose list of detail sections and an
 * XRecyclerView of Q&A rows and comments, with tabs, a download button and a booking button above
 * them. onLazyInitView reads the bundle arguments and a one-shot booking flag from MMKV, builds
 * the views, and then starts the game-info and similar-games requests. The game-info callback
 * fills the mutable state fields that the Compose page reads. It then rebuilds the community
 * header rows, pages in comments, loads the ad banner and sets the download button from any stored
 * DlTask/DlProgress. Download, pause, install and launch go through DlManager, and an
 * EasyDlListener writes progress and status text into cdgb.
 */
package com.sy277.app1.view

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.cj.dl.listener.EasyDlListener
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import cn.cj.dl.task.DlManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.google.gson.reflect.TypeToken
import com.hjq.toast.Toaster
import com.jcodecraeer.xrecyclerview.WrapContentLinearLM
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.mvvm.base.FragmentBarControl
import com.mvvm.http.HttpHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.sy277.app.AppBuildConfig
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.adapter.SimplePagerAdapter
import com.sy277.app.base.BaseFragment
import com.sy277.app.base.BaseRecyclerAdapter
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.data.model.community.CommunityInfoVo
import com.sy277.app.core.data.model.community.comment.CommentInfoVo
import com.sy277.app.core.data.model.community.comment.CommentListVo
import com.sy277.app.core.data.model.game.GameAppointmentOpVo
import com.sy277.app.core.data.model.game.GameDataVo
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.data.model.jump.AppJumpInfoBean
import com.sy277.app.core.data.model.jump.GameDetailAdResult
import com.sy277.app.core.data.model.nodata.EmptyDataVo
import com.sy277.app.core.data.model.nodata.NoMoreDataVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.core.tool.AppUtil
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.tool.zip.ApkChannelHelper
import com.sy277.app.core.ui.eventbus.EventCenter
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.core.view.community.comment.WriteCommentsFragment
import com.sy277.app.core.view.main.holder.GameNoMoreItemHolder
import com.sy277.app.core.view.user.CertificationFragment
import com.sy277.app.core.view.user.welfare.holder.EmptyItemHolder
import com.sy277.app.core.vm.game.GameViewModel
import com.sy277.app.databinding.FragmentGameDetailBinding
import com.sy277.app.db.DBUtils
import com.sy277.app.model.UserInfoModel
import com.sy277.app.utils.CommonUtils
import com.sy277.app1.AppModel
import com.sy277.app1.core.view.dlg.BookDialogHelper
import com.sy277.app1.core.view.dlg.DownloadChooseHelper
import com.sy277.app1.core.view.game.holder.NewCommentItemHolder
import com.sy277.app1.model.game.DetailActivityVo
import com.sy277.app1.model.game.DetailBaseVo
import com.sy277.app1.model.game.DetailCpVo
import com.sy277.app1.model.game.DetailFooterVo
import com.sy277.app1.model.game.DetailFuliVo
import com.sy277.app1.model.game.DetailLikeVo
import com.sy277.app1.model.game.DetailOnlineVo
import com.sy277.app1.model.game.DetailTitleVo
import com.sy277.app1.model.game.GameQaVo
import com.sy277.app1.model.main.recommend.CouponInfoVo
import com.sy277.app1.utils.DecimalUtils
import com.sy277.app1.view.detail.DetailActivityHolder
import com.sy277.app1.view.detail.DetailFooterHolder
import com.sy277.app1.view.detail.DetailQAHolder
import com.sy277.app1.view.detail.DetailTitleHolder
import com.sy277.app1.view.dialog.DetailMoreDialog
import com.sy277.app2.utils.I18nHelper
import com.sy277.gsonextra.GsonFactory
import com.sy277.jp.White
import com.sy277.jp.page.gd.DetailActivities
import com.sy277.jp.page.gd.GDBase
import com.sy277.jp.page.gd.DetailCP
import com.sy277.jp.page.gd.DetailLike
import com.sy277.jp.page.gd.DetailOnline
import com.sy277.jp.page.gd.GDImage
import com.sy277.jp.page.gd.GDResTab
import com.sy277.jp.page.gd.GDVideo
import com.sy277.jp.page.gd.GDServer
import com.sy277.jp.page.gd.GDWelfare
import com.sy277.v24.OneKeyDownloadHelper
import com.sy277.v24.PermissionHelper
import com.sy277.v27.external.MiuiInstallDialog
import com.sy277.v28.ui.ChildCertificationDialog
import com.sy277.v28.ui.CloudGameLandscapeActivity
import com.sy277.v28.ui.CloudGamePortraitActivity
import com.sy277.v28.widget.CustomButtonEvent
import com.sy277.v30.cloud.model.CloudGameHelper
import com.sy277.v31.click
import com.tencent.mmkv.MMKV
import java.io.File
import java.lang.reflect.Type
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request

class GameDetailFragment : BaseFragment<GameViewModel>() {

    companion object {
        /**
         * Shared by every instance through the companion object; nothing here reads it, and
         * onDestroy sets it back to 0.
         */
        var currentDownloadTag = 0

        @JvmOverloads
        fun newInstance(
            gameid: Int,
            gameType: Int,
            isFromWebH5: Boolean = false
        ): GameDetailFragment {
            return newInstance(gameid, gameType, isFromWebH5, "")
        }

        fun newInstance(
            gameid: Int,
            gameType: Int,
            isFromSDK: Boolean, gamePackageName: String?
        ): GameDetailFragment {
            // These keys must match the ones onLazyInitView reads back. A missing "gameid" or
            // "game_type" reads as 0 there.
            val bundle = Bundle()
            bundle.putInt("gameid", gameid)
            bundle.putInt("game_type", gameType)
            bundle.putBoolean("isFromSDK", isFromSDK)
            bundle.putString("SDKPackageName", gamePackageName)
            val fragment = GameDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var vb: FragmentGameDetailBinding
    /**
     * Null until getGameInfo succeeds. The favorite, share, download and resume handlers return
     * early or do nothing while it is null.
     */
    var mGameVo: GameInfoVo? = null
    private lateinit var mCommunityRecyclerView: XRecyclerView
    private lateinit var mCommunityAdapter: BaseRecyclerAdapter<Any>
    private lateinit var vpAdapter: SimplePagerAdapter
    private var gameid = 0
    private var game_type = 0
    /**
     * Holds the showTips flag of the latest setGameFavorite call. The callback reads this field,
     * not its own argument, so when requests overlap the newest call's flag controls the toasts.
     */
    private var isShowGameFavoriteTips = false
    private var isGameFavorite = false
    private var isBookGame = false
    /**
     * Value 1 gives the booked label and colour, and makes doBookOrNot ask before cancelling.
     * doBookOrCancel writes only 1 or 0, but the value can also come from MMKV at start or from
     * the server's reserve_status.
     */
    private var bookStatus: Int = 0
    private var isFromSDK: Boolean = false
    private var SDKPackageName: String? = null
    /**
     * Written by setTab: true while page 0, the detail page, is selected.
     */
    private var isTabInfo: Boolean = true
    /**
     * Request code passed to startForResult when the write-comment page is opened from the share
     * button.
     */
    private val ACTION_WRITE_COMMENT = 1092
    /**
     * Set from a digits-only game_cloud_code_4, both in getGameInfo and in setCloudGame.
     * cloudGameId is later passed to CloudGameHelper when the orientation is unknown.
     */
    private var isCloudGame: Boolean = false
    private var cloudGameId: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_game_detail
    }

    override fun barControl(): FragmentBarControl {
        return FragmentBarControl(true, true, false, true, false)
    }

    override fun getContentResId(): Int {
        return R.id.content_layout
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // getImageTop may return null, so the top background image is set only when the base
        // fragment supplies that view.
        getImageTop()?.apply {
            setImageResource(R.mipmap.gd_bg_top)
            visibility = VISIBLE
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_XY
        }
        vb = FragmentGameDetailBinding.bind(rootView)
        arguments?.let {
            gameid = it.getInt("gameid")
            game_type = it.getInt("game_type")
            isFromSDK = it.getBoolean("isFromSDK", false)
            SDKPackageName = it.getString("SDKPackageName")
        }

        // Another screen leaves a game id as text under "GAME_DETAIL_BOOK". Booking mode turns on
        // only when that text equals this page's gameid. For example, "1234" turns it on for
        // gameid 1234 and for no other game.
        val lastBook = MMKV.defaultMMKV().decodeString("GAME_DETAIL_BOOK", "0")
        bookStatus = MMKV.defaultMMKV().decodeInt("GAME_DETAIL_BOOK_STATUS", 0)
        isBookGame = (lastBook == gameid.toString())
        if (bookStatus == 10) {
            //强制取消预约
            isBookGame = false
        }
        // Both keys are removed right after reading. The flag therefore applies to one page
        // opening only, and later detail pages start outside booking mode.
        MMKV.defaultMMKV().removeValueForKey("GAME_DETAIL_BOOK")
        MMKV.defaultMMKV().removeValueForKey("GAME_DETAIL_BOOK_STATUS")
        // bindViews branches on isBookGame, so it must run after the booking check. It also
        // creates composeView and mCommunityAdapter, which the request callbacks below write
        // into.
        bindViews()
        getGameInfo()
        getGameInfoLike()
    }

    override fun onResume() {
        super.onResume()
        // GSYVideoManager follows the fragment lifecycle here so the GDVideo player pauses and
        // resumes with the page.
        GSYVideoManager.onResume()
        resumeDownloadTask()
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        // All players are released here because GDVideo inside the Compose page uses the global
        // GSYVideoManager.
        currentDownloadTag = 0
        // release
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }

    fun bindViews() {
        vb.ivBack.setOnClickListener { pop() }
        // Before game info loads, the dialog gets empty strings for the name and the info page.
        vb.ivSetting.setOnClickListener {
            DetailMoreDialog().show(_mActivity, this.mGameVo?.gamename_a ?: "", this.mGameVo?.gameinfo_page ?: "")
        }
        // In booking mode the book button replaces the whole download row. A click needs a login
        // before doBookOrNot runs.
        if (isBookGame) {
            setBookButton()
            vb.tvBook.setOnClickListener {
                if (checkLogin()) {
                    doBookOrNot()
                }
            }
            vb.tvBook.visibility = VISIBLE
            vb.llDownload.visibility = GONE
        } else {
            vb.tvBook.visibility = GONE
            vb.llDownload.visibility = VISIBLE
        }

        bindGameDownloadViews()
        bindPagers()
        vb.tabDetail.setOnClickListener { setTab(true) }
        // While in booking mode the community tab only shows a toast, and the pager stays on the
        // detail page.
        vb.tabCommunity.setOnClickListener { if (isBookGame) ToastT.show(I18nHelper.getStr(R.string.code_68a82215)) else setTab(false) }
        setTab(true)
    }

    fun bindPagers() {
        // setTab is the only method in this class that changes the pager's page.
        vb.child.setScroll(false)
        val pageList = ArrayList<View>()
        // composeView and mCommunityRecyclerView are lateinit and set by initDetailPage and
        // initCommunityList. Each must run before its page is added. Index 0 is the detail page and
        // index 1 is the comment list, matching setTab.
        initDetailPage()
        pageList.add(composeView)
        initCommunityList()
        pageList.add(mCommunityRecyclerView)
        // Both page titles are empty strings because the fragment draws its own tab views.
        vpAdapter = SimplePagerAdapter(pageList, arrayOf("", ""))
        vb.child.adapter = vpAdapter
    }

    /**
     * isLeft = true disables the detail tab, since it is already active, and enables the community
     * tab. It colours the detail label white and the other grey, then moves to page 0 with
     * animation. isLeft = false does the reverse and moves to page 1.
     */
    fun setTab(isLeft: Boolean) {
        isTabInfo = isLeft
        vb.tabDetail.isEnabled = !isLeft
        vb.tabCommunity.isEnabled = isLeft
        vb.tvTabDetail.setTextColor(if (isLeft) Color.parseColor("#FFFFFF") else Color.parseColor("#C4C4C4"))
        vb.tvTabCommunity.setTextColor(if (isLeft) Color.parseColor("#C4C4C4") else Color.parseColor("#FFFFFF"))
        vb.child.setCurrentItem(if (isLeft) 0 else 1, true)
    }

    /**
     * The fragment owns these Compose states. Request callbacks write them, and the composable in
     * initDetailPage reads them, so any write recomposes the matching item. The list states are
     * changed in place with clear and addAll.
     */
    private val adState: MutableState<AppJumpInfoBean?> = mutableStateOf(null)
    private val screenshots = mutableStateListOf<String>()
    private val video: MutableState<Pair<String, String>?> = mutableStateOf(null)
    private val picTab = mutableStateOf(false)
    private val base: MutableState<DetailBaseVo?> = mutableStateOf(null)
    private val server = mutableStateListOf<GameInfoVo.ServerListBean>()
    private val like: MutableState<DetailLikeVo?> = mutableStateOf(null)
    private val online: MutableState<DetailOnlineVo?> = mutableStateOf(null)
    private val welfare: MutableState<DetailFuliVo?> = mutableStateOf(null)
    private val cpState: MutableState<DetailCpVo?> = mutableStateOf(null)
    private val activities = mutableStateListOf<GameInfoVo.NewslistBean>()
    /**
     * Created in initDetailPage and added to the pager by bindPagers. It must exist before the
     * pager adapter is built.
     */
    private lateinit var composeView: ComposeView

    @OptIn(ExperimentalGlideComposeApi::class)
    fun initDetailPage() {
        composeView = ComposeView(_mActivity)
        composeView.setContent {
            // remember { field } returns the fragment's own state object. Recomposition therefore
            // follows writes made from callbacks, and nothing is copied into the composition.
            val videoValue by remember { video }
            val baseValue by remember { base }
            val cpValue by remember { cpState }
            val serverList = remember { server }
            val likeValue by remember { like }
            val welfareValue by remember { welfare }
            val onlineValue by remember { online }
            val adValue by remember { adState }
            val activityList = remember { activities }
            val picList = remember { screenshots }
            val picTabState = remember { picTab }
            // Each item has a fixed string key and a fixed place. An item whose data is missing
            // draws nothing, but its slot stays in the list.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item("res") {
                    // picTab chooses between the video and the screenshots
                    if (picTabState.value) {
                        if (videoValue != null) {
                            GDVideo(videoValue!!.first, videoValue!!.second)
                        }
                    } else {
                        if (picList.isNotEmpty()) {
                            GDImage(picList)
                        }
                    }
                    // The video/screenshot switch appears only when both kinds of media exist.
                    // Tapping it writes picTab, which changes the branch above.
                    if (videoValue != null && picList.isNotEmpty()) {
                        GDResTab(picTabState.value) { picTabState.value = it }
                    }
                }
                item("base") {
                    if (baseValue != null) {
                        GDBase(baseValue!!)
                    }
                }
                // The server section waits for base data rather than for the server list, so
                // GDServer may receive an empty list.
                item("server") {
                    if (baseValue != null) {
                        GDServer(serverList)
                    }
                }
                item("welfare") {
                    if (welfareValue != null) {
                        // Each coupon tap calls getCoupon, which reloads the whole page on
                        // success.
                        GDWelfare(welfareValue!!) { getCoupon(it) }
                    }
                }
                item("activity") {
                    if (activityList.isNotEmpty()) {
                        DetailActivities(_mActivity, activityList)
                    }
                }
                // Shown only after getAdData has stored a non-null banner. Tapping it passes the
                // banner to appJumpAction.
                item("ad") {
                    if (adValue != null) {
                        Box(
                            modifier = Modifier
                                .background(White)
                                .padding(bottom = 13.dp)
                                .padding(horizontal = 12.dp)
                                .click { appJumpAction(adValue) }
                        ) {
                            GlideImage(
                                model = adValue?.pic ?: "",
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                    }
                }
                item("online") {
                    if (onlineValue != null) {
                        DetailOnline(onlineValue!!)
                    }
                }
                item("game") {
                    if (cpValue != null) {
                        DetailCP(_mActivity, cpValue!!)
                    }
                }
                // Shown only when both getGameInfo and getGameInfoLike have delivered, whichever
                // ends last. Picking a game swaps this fragment for a new detail page of that
                // game.
                item("like") {
                    if (baseValue != null && likeValue != null) {
                        DetailLike(likeValue!!) { vo: GameInfoVo? ->
                            if (vo != null) {
                                replaceFragment(newInstance(vo.gameid, vo.game_type), false)
                            }
                        }
                    }
                }
                // A 30 dp white spacer that closes the list once base data exists.
                item("bottom") {
                    if (baseValue != null) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(30.dp)
                                .background(White)
                        )
                    }
                }
            }
        }
    }

    /**
     * A null coupon_id is sent as 0. A failed claim shows the server message, or the default
     * failure text when that message is null.
     */
    fun getCoupon(coupon: CouponInfoVo) {
        getViewModel()?.getCoupon(
            coupon.coupon_id ?: 0,
            object : OnBaseCallback<BaseVo>() {
                override fun onSuccess(data: BaseVo?) {
                    if (data?.isStateOK == true) {
                        ToastT.success(getS(R.string.lingquchenggong))
                        // A successful claim reloads game info so the coupon state is fresh. This
                        // also clears and rebuilds the comment list from page 1.
                        getGameInfo()
                    } else {
                        ToastT.error(
                            data?.msg ?: getS(R.string.lingqushibai)
                        )
                    }
                }
            }
        )
    }

    /**
     * Time of the last accepted download() call, used for its 500 ms guard.
     */
    private var lastClick: Long = 0
    /**
     * Current comment page, starting at 1. setCommunityPage resets it and onLoadMore advances it.
     */
    private var commentPage = 1
    /**
     * Page size. A page of any other size ends paging in getCommentData.
     */
    private val commentPageCount = 12

    /**
     * Maps each row class to a holder. A row with no bound class here cannot be shown, so new row
     * types need a bind call.
     */
    private fun initCommunityList() {
        mCommunityRecyclerView = XRecyclerView(_mActivity)
        mCommunityAdapter = BaseRecyclerAdapter.Builder<Any>()
            .bind(
                DetailActivityVo::class.java,
                DetailActivityHolder(_mActivity)
            )
            .bind(
                GameQaVo::class.java,
                DetailQAHolder(_mActivity)
            )
            .bind(
                DetailTitleVo::class.java,
                DetailTitleHolder(_mActivity)
            )
            .bind(
                DetailFooterVo::class.java,
                DetailFooterHolder(_mActivity)
            )
            .bind(
                CommentInfoVo.DataBean::class.java,
                NewCommentItemHolder(_mActivity)
            )
            .bind(
                NoMoreDataVo::class.java,
                GameNoMoreItemHolder(_mActivity)
            )
            .bind(
                EmptyDataVo::class.java,
                EmptyItemHolder(_mActivity)
            )
            .build()
            .setTag(R.id.tag_fragment, this)
        mCommunityRecyclerView.apply {
            layoutManager = WrapContentLinearLM(_mActivity)
            adapter = mCommunityAdapter
            setBackgroundColor(Color.parseColor("#f9f9f9"))

            // Pull-to-refresh is off, so onRefresh below is never expected to run. Only scrolling
            // to the end loads more.
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(true)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onLoadMore() {
                    // The page number goes up before the request, and getCommentData reads it when
                    // it builds the call.
                    commentPage++
                    getCommentData()
                }

                override fun onRefresh() {
                }
            })
        }
    }

    fun getGameInfo() {
        mViewModel?.getGameDetailInfo(
            gameid,
            object : OnBaseCallback<GameDataVo>() {
                override fun onAfter() {
                    super.onAfter()
                    // showSuccess runs in onAfter, so the loading state ends whichever way the
                    // request finishes.
                    showSuccess()
                }

                override fun onFailure(message: String?) {
                    super.onFailure(message)
                    Log.e("image", message ?: "unknow")
                }

                override fun onSuccess(data: GameDataVo?) {
                    data?.apply {
                        if (isStateOK == true) {
                            val gameInfoVo = data.data
                            if (gameInfoVo != null) {
                                //region v34 APK_INFO
                                val apkInfo = gameInfoVo.toApkInfo()
                                // The APK info is stored only when its id is above 0. A null
                                // result or an id of 0 is printed and not stored.
                                if ((apkInfo?.id ?: 0L) > 0L) {
                                    //以id为主键插入（插入新数据或者覆盖已存在的数据）
                                    println("enter cloud 0: put data.")
                                    DBUtils.getApkInfoBox().put(apkInfo)
                                } else {
                                    println("enter cloud -1: put data. $apkInfo")
                                }
                                //endregion
                                mGameVo = data.data
                                // Only a non-empty, digits-only code marks the game as cloud.
                                // "8801" sets the flags, but "" or "88a1" leaves them as they
                                // were.
                                val cloudCode = mGameVo?.game_cloud_code_4 ?: ""
                                if (!TextUtils.isEmpty(cloudCode) &&
                                    TextUtils.isDigitsOnly(cloudCode)
                                ) {
                                    this@GameDetailFragment.isCloudGame = true
                                    this@GameDetailFragment.cloudGameId = cloudCode
                                }
                                // In booking mode the server's reserve_status replaces the value
                                // from start-up before the button is redrawn.
                                if (isBookGame) {
                                    bookStatus = mGameVo?.reserve_status ?: 0
                                    setBookButton()
                                }
                                // The favorite icon and label follow the server's is_favorite,
                                // where 1 means favorited.
                                setGameViewFavorite(mGameVo != null && mGameVo!!.is_favorite == 1)
                                setCloudGame()
                                setDetailPage()
                                // setCommunityPage appends the activity, Q&A and title rows
                                // synchronously. getCommentData is asynchronous, so comment rows
                                // always land after those header rows.
                                setCommunityPage()
                                getCommentData()
                                getAdData()
                                // Runs again here because mGameVo was null during the onResume
                                // call. Without it the button would not show installed or
                                // in-progress state on first load.
                                resumeDownloadTask()
                            }
                        } else {
                            ToastT.error(msg)
                        }
                    }
                }
            })
    }

    /**
     * Runs alongside getGameInfo. Its result appears only after base data exists, because of the
     * check in the "like" item.
     */
    fun getGameInfoLike() {
        mViewModel?.getGameDetailLike(
            gameid,
            object : OnBaseCallback<GameDataVo>() {
                override fun onAfter() {
                    super.onAfter()
                    showSuccess()
                }

                override fun onFailure(message: String?) {
                    super.onFailure(message)
                    Log.e("image", message ?: "unknow")
                }

                override fun onSuccess(data: GameDataVo?) {
                    data?.apply {
                        if (isStateOK == true) data.data?.let {
                            val likeVo = DetailLikeVo.from(it)
                            // An empty recommendation list leaves like null, so the section stays
                            // hidden.
                            if (likeVo.list.isNotEmpty()) like.value = likeVo
                        }
                    }
                }
            })
    }

    private fun getAdData() {
        // The request uses a blocking execute(), so it runs on the IO dispatcher. A failed request,
        // a non-success response or an empty answer leaves adState unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            val request = Request.Builder()
                .get()
                .url("${AppBuildConfig.API_URL}/index.php/Banner/game_banner?gameid=${gameid}")
                .build()
            try {
                HttpHelper.getInstance().httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val string = response.body!!.string()
                        val type: Type = object : TypeToken<GameDetailAdResult>() {}.type
                        val adResult = GsonFactory.getSingletonGson().fromJson<GameDetailAdResult>(string, type)
                        adState.value = adResult.data
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Turns mGameVo into the Compose states. Media and list states change only when new data is
     * present, so a reload with an empty list keeps the earlier content.
     */
    fun setDetailPage() {
        mGameVo?.let { gameInfo ->
            if (!AppModel.getGMControl()) {
                if (!gameInfo.video_url.isNullOrBlank()) {
                    // picTab starts on the video whenever there is a video URL. Without one it
                    // stays false and the screenshots show.
                    picTab.value = true
                    if (!gameInfo.video_cover.isNullOrBlank()) {
                        video.value = Pair(gameInfo.video_url!!, gameInfo.video_cover)
                    } else {
                        // Without a cover, the video gets a frame address built from this page's
                        // gameid.
                        video.value = Pair(gameInfo.video_url!!, "https://mp4.gamebox.example/frame/$gameid.jpeg")
                    }
                }
                // Null or empty entries are dropped. For example, ["a", "", null, "b"] becomes
                // ["a", "b"].
                if (!gameInfo.screenshot.isNullOrEmpty()) {
                    screenshots.clear()
                    gameInfo.screenshot.filter { !it.isNullOrEmpty() }.forEach {
                        screenshots.add(it)
                    }
                }
            }
            // Base and welfare are replaced on every call, while the sections below are replaced
            // only when their new data is non-empty.
            base.value = DetailBaseVo.from(gameInfo)
            welfare.value = DetailFuliVo.from(gameInfo)
            gameInfo.serverlist?.let {
                if (it.isNotEmpty()) {
                    server.clear()
                    server.addAll(it)
                }
            }
            DetailActivityVo.from(gameInfo).let {
                if (it.list.isNotEmpty()) {
                    activities.clear()
                    activities.addAll(it.list)
                }
            }
            DetailOnlineVo.from(gameInfo).let {
                if (it.text.length > 0) {
                    online.value = it
                }
            }
            DetailCpVo.from(gameInfo).run {
                if (this.cs.isNotEmpty()) {
                    cpState.value = this
                }
            }
        }
    }

    /**
     * Clears the adapter and resets paging, then adds the header rows in order: activities (only
     * if any), Q&A counts and the comment title. getCommentData then appends comments after them.
     */
    fun setCommunityPage() {
        mGameVo?.let { game ->
            // A reload (after a coupon claim) starts the list and its paging over.
            mCommunityAdapter.clear()
            commentPage = 1
            DetailActivityVo.from(game).run {
                if (!this.list.isNullOrEmpty()) mCommunityAdapter.addData(this)
            }
            // A null playCountStr becomes an empty string, and the other counts are passed as the
            // server sent them.
            mCommunityAdapter.addData(
                GameQaVo(game.question_count, game.answer_count, game.play_count, game.playCountStr ?: "", game.gameid)
            )
            mCommunityAdapter.addData(DetailTitleVo())
            mCommunityAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The request uses commentPage as it is when the call is made. Rows are appended to the
     * adapter and never replace earlier ones.
     */
    fun getCommentData() {
        mViewModel?.getCommentListData(
            gameid, commentPage, commentPageCount,
            object : OnBaseCallback<CommentListVo>() {
                override fun onAfter() {
                    super.onAfter()
                    // Ends the XRecyclerView load-more state so the next scroll to the end can
                    // trigger onLoadMore again.
                    mCommunityRecyclerView.loadMoreComplete()
                }

                override fun onSuccess(data: CommentListVo?) {
                    data?.let { vo ->
                        if (vo.isStateOK) {
                            var hasMore = true
                            val list = vo.data
                            // A full page of 12 keeps hasMore true, and the rows are added in one
                            // addAllData call. A page of 5 sets hasMore false, marks the fifth row
                            // isLast, and adds a footer.
                            if (list.isNullOrEmpty() || list.size != commentPageCount) {
                                hasMore = false
                            }
                            // Only an empty first page gets the empty-state row. An empty later
                            // page adds no rows and goes straight to the footer.
                            if (commentPage == 1 && list.isNullOrEmpty()) {
                                mCommunityAdapter.addData(EmptyDataVo(R.mipmap.img_empty_data_2))
                            } else {
                                if (!hasMore) {
                                    list?.forEachIndexed { index, dataBean ->
                                        if (index == list.size - 1) {
                                            dataBean.isLast = true
                                        }
                                        mCommunityAdapter.addData(dataBean)
                                    }
                                } else {
                                    mCommunityAdapter.addAllData(list)
                                }
                            }
                            if (!hasMore) {
                                mCommunityAdapter.addData(DetailFooterVo())
                            }
                            // setNoMore(true) stops further onLoadMore calls after a short or
                            // empty page.
                            mCommunityRecyclerView.setNoMore(!hasMore)
                        }
                    }
                }
            })
    }

    fun bindGameDownloadViews() {
        //“立即下载”按钮点击与长按事件
        vb.cdgb.setOnClick(object : CustomButtonEvent {
            override fun onEvent() {
                onDownloadClick()
            }
        })
        // Only games with a game_type other than 3 get the long-press download chooser, and its
        // callback does nothing.
        if (game_type != 3) {
            vb.cdgb.setOnLongClickListener {
                DownloadChooseHelper().showDialog(_mActivity) {
                }
                return@setOnLongClickListener true
            }
        }

        //“开始玩”或“立即下载”
        if (game_type == 3) {
            //h5网盘游戏直接显示“开始玩”按钮
            vb.cdgb.text = getS(R.string.kaishiwan)
        } else {
            setGameTag()
        }

        // Needs a login and loaded game info. Favorited games are unfavorited, and others are
        // favorited with tips shown and type 1.
        vb.tvGameDetailFavorite.setOnClickListener {
            if (checkLogin()) {
                if (mGameVo == null) {
                    return@setOnClickListener
                }
                if (isGameFavorite) {
                    setGameUnFavorite(gameid)
                } else {
                    setGameFavorite(true, gameid, 1)
                }
            }
        }
        setGameViewFavorite(isGameFavorite)

        // The share button opens the write-comments page for a result, passing the game id as text
        // and its name.
        vb.tvGameDetailShare.setOnClickListener {
            if (checkLogin()) {
                if (mGameVo == null) {
                    return@setOnClickListener
                }
                startForResult(
                    WriteCommentsFragment.newInstance(
                        gameid.toString(), mGameVo?.gamename_a
                    ), ACTION_WRITE_COMMENT
                )
            }
        }
    }

    /**
     * Nothing is sent when there is no view model. On success the icon, label and local
     * is_favorite change to favorited whether or not tips are shown.
     */
    fun setGameFavorite(isShowTips: Boolean, gameid: Int, type: Int) {
        if (mViewModel != null) {
            isShowGameFavoriteTips = isShowTips
            mViewModel?.setGameFavorite(
                gameid, type,
                object : OnBaseCallback<BaseVo>() {
                    override fun onSuccess(data: BaseVo) {
                        if (data.isStateOK) {
                            // The UI and mGameVo change only after the server accepts. This keeps
                            // clickDownload's is_favorite check in step with the server.
                            setGameViewFavorite(true)
                            if (mGameVo != null) {
                                mGameVo!!.setIs_favorite(1)
                            }
                            if (isShowGameFavoriteTips) {
                                ToastT.success(
                                    _mActivity,
                                    R.string.string_game_favorite_success
                                )
                            }
                        } else {
                            if (isShowGameFavoriteTips) {
                                ToastT.error(data.msg)
                            }
                        }
                    }
                })
        }
    }

    /**
     * On success the UI and mGameVo switch back to not-favorited and a toast always shows. A
     * failure is silent.
     */
    fun setGameUnFavorite(gameid: Int) {
        if (mViewModel != null) {
            mViewModel?.setGameUnFavorite(
                gameid, object : OnBaseCallback<BaseVo>() {
                    override fun onSuccess(data: BaseVo) {
                        if (data.isStateOK) {
                            setGameViewFavorite(false)
                            if (mGameVo != null) {
                                mGameVo!!.setIs_favorite(0)
                            }
                            ToastT.success(
                                _mActivity,
                                R.string.string_game_cancel_favorite_success
                            )
                        }
                    }
                })
        }
    }

    /**
     * Also stores the flag, so the next tap on the favorite button picks favorite or unfavorite
     * from what is drawn.
     */
    fun setGameViewFavorite(isFavorite: Boolean) {
        isGameFavorite = isFavorite
        val iconResId =
            if (isGameFavorite) R.mipmap.ic_game_favorite_2 else R.mipmap.ic_game_favorite_1
        vb.tvGameDetailFavorite.setCompoundDrawablesWithIntrinsicBounds(
            null, ActivityCompat.getDrawable(_mActivity, iconResId), null, null
        )
        vb.tvGameDetailFavorite.text = getS(
            if (isGameFavorite) R.string.cancel else R.string.shoucang
        )
    }

    /**
     * Sets only the default download label. resumeDownloadTask and the listener overwrite it
     * later.
     */
    fun setGameTag() {
        vb.cdgb.text = getS(R.string.lijixiazai)
    }

    /**
     * At bookStatus 1 the user confirms before the same toggle request goes out. Any other value
     * books straight away.
     */
    fun doBookOrNot() {
        if (bookStatus == 1) {
            //显示取消预约窗口
            BookDialogHelper().showUnBookCheckDialog(_mActivity) { doBookOrCancel() }
        } else {
            //立即执行预约
            doBookOrCancel()
        }
    }

    /**
     * One request toggles the booking. The answer's op field decides the new state: "reserve"
     * gives 1, and any other value gives 0.
     */
    fun doBookOrCancel() {
        if (checkLogin()) {
            mViewModel?.gameAppointment(
                gameid.toString(), object
                    : OnBaseCallback<GameAppointmentOpVo>() {
                    override fun onSuccess(data: GameAppointmentOpVo?) {
                        if (data != null && data.isStateOK == true) {
                            data.data?.let { dataVo ->
                                val op = dataVo.op
                                // A missing coupon gives an empty coupon name in the success
                                // dialog.
                                val couName = dataVo.coupon_info?.coupon_name ?: ""
                                //记录新预约状态
                                if (op == "reserve") {
                                    bookStatus = 1
                                    BookDialogHelper().showBookNewOkayDialogInGameDetail(
                                        _mActivity,
                                        mGameVo?.gameicon ?: "",
                                        mGameVo?.gamename_a ?: "",
                                        couName,
                                    )
                                } else {
                                    bookStatus = 0
                                }
                                setBookButton()
                            }
                        } else {
                            // Failures show the server message only when one is present.
                            data?.msg?.let { msg -> ToastT.error(msg) }
                        }
                    }
                })
        }
    }

    /**
     * A new rounded drawable is built on each call. The radius is 20 times the screen density,
     * about 20 dp; at density 3 that is 60 px.
     */
    fun setBookButton() {
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = ScreenUtils.getScreenDensity() * 20
        if (bookStatus == 1) {
            vb.tvBook.text = getS(R.string.yiyuyue)
            background.setColor(ContextCompat.getColor(_mActivity, R.color.c9))
        } else {
            vb.tvBook.text = getS(R.string.yuyue)
            background.setColor(ContextCompat.getColor(_mActivity, R.color.main))
        }
        vb.tvBook.background = background
    }

    fun checkInstalledGame(packageName: String?): Boolean {
        // A null or empty package name returns false without asking AppUtils.
        return packageName != null && packageName.isNotEmpty() && AppUtils.isAppInstalled(packageName)
    }

    /**
     * Sets the download button from stored state. An installed app wins over any task. With a
     * task, it shows progress and a status label and registers the listener. Without info it
     * returns at once.
     */
    fun resumeDownloadTask() {
        mGameVo ?: return
        if (checkInstalledGame(mGameVo?.client_package_name)) {
            vb.cdgb.text = getS(R.string.dakaiyouxi)
            return
        }
        val task = DlTask.getTask(mGameVo!!.gameid.toLong())
        if (task != null) {
            val progress = DlProgress.get(mGameVo!!.gameid.toLong()) ?: DlProgress()
            // The percentage comes from bytes, for example 30 of 120 gives 25.0, so the bar shows
            // 25. A size of 0 leaves the bar unchanged and avoids dividing by zero.
            if (progress.size > 0) {
                val percent: Double = abs(progress.current * 100.0 / progress.size)
                vb.cdgb.progress = percent.toInt()
            }
            //任务已完成
            if (progress.status == 5) {
                if (checkInstalledGame(mGameVo!!.client_package_name)) {
                    //已安装游戏
                    vb.cdgb.text = getS(R.string.dakaiyouxi)
                } else {
                    //任务完成但未安装游戏"点击安装"
                    vb.cdgb.text = "点击安装"
                }
            } else if (progress.status == 3) {
                //任务暂停
                vb.cdgb.text = "继续下载"
            } else {
                //任务未暂停为"点击暂停"
                vb.cdgb.text = "点击暂停"
            }

            // The listener is registered only when a task exists. A task started later in
            // download() registers its own listener.
            DlManager.register(
                mGameVo!!.gameid, downloadListener
            )
        } else {
            if (checkInstalledGame(mGameVo!!.client_package_name)) {
                //已安装游戏
                vb.cdgb.text = getS(R.string.dakaiyouxi)
            }
        }
    }

    fun onDownloadClick() {
        // With "unlogin_download_open" true, or missing, a download needs a login. With false it
        // runs without that check.
        if (MMKV.defaultMMKV().decodeBool("unlogin_download_open", true)) {
            if (checkLogin()) clickDownload()
        } else {
            clickDownload()
        }
    }

    /**
     * The steps are login, then real-name certification, then a minor check, and only then launch.
     * Users without certification are sent to the certification page.
     */
    fun onCloudClick() {
        if (checkLogin()) {
            if (UserInfoModel.getInstance().hasRealNameCertificate()) {
                if (UserInfoModel.getInstance().isChild) {
                    ChildCertificationDialog().showDialog(_mActivity) {}
                } else {
                    // The game must be loaded with a positive id. An orientation of "landscape" or
                    // "portrait" picks the screen at once.
                    if ((mGameVo?.gameid ?: 0) > 0) {
                        val orientation = mGameVo?.client_extendinfo?.orientation

                        if (orientation == "landscape") {
                            CloudGameLandscapeActivity.startGame(
                                _mActivity,
                                mGameVo?.gameid ?: 0
                            )
                        } else if (orientation == "portrait") {
                            CloudGamePortraitActivity.startGame(
                                _mActivity,
                                mGameVo?.gameid ?: 0
                            )
                        } else {
                            // For any other orientation the screen is looked up by cloudGameId.
                            // The activity is started on the main dispatcher once the answer
                            // arrives.
                            CloudGameHelper().getCloudGameInfo(cloudGameId) { isLandscape ->
                                CoroutineScope(Dispatchers.Main).launch {
                                    if (isLandscape) {
                                        CloudGameLandscapeActivity.startGame(
                                            _mActivity, mGameVo?.gameid ?: 0
                                        )
                                    } else {
                                        CloudGamePortraitActivity.startGame(
                                            _mActivity, mGameVo?.gameid ?: 0
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                FragmentHolderActivity.startFragmentInActivity(
                    _mActivity,
                    CertificationFragment.newInstance(
                        I18nHelper.getStr(
                            R.string.string_certification_tip_2
                        )
                    )
                )
            }
        }
    }

    /**
     * Opens game_type 3 in the in-app browser. Other types launch the app if installed, or show
     * the install dialog, which then calls download().
     */
    fun clickDownload() {
        if (mGameVo == null) return
        if (game_type == 3) {
            //h5网盘游戏
            BrowserActivity.newInstance(
                _mActivity,
                mGameVo?.game_download_url,
                true,
                mGameVo?.gamename_a,
                gameid.toString()
            )
        } else {
            if (OneKeyDownloadHelper.checkInstalled(
                    gameid,
                    mGameVo?.client_package_name
                )
            ) {
                //已安装游戏
                val pkgName = mGameVo?.client_package_name
                AppUtils.launchApp(pkgName)
            } else {
                //download
                MiuiInstallDialog().showDlg(_mActivity) { download() }
            }
        }
        //点击下载游戏，自动收藏游戏
        if (mGameVo != null && mGameVo!!.is_favorite == 0 && UserInfoModel.getInstance().isLogined) {
            // Runs after either branch when the user is logged in and the game is not yet a
            // favorite. It uses type 2 and no tips, so the UI changes quietly on success.
            setGameFavorite(false, mGameVo!!.gameid, 2)
        }
    }

    fun download() {
        val current = System.currentTimeMillis()
        // Calls within 500 ms of the last accepted one are dropped. A click at 1000 ms is
        // accepted, and one at 1400 ms returns here without updating lastClick.
        if (current - lastClick <= 500) {
            return
        }
        lastClick = current
        // The checks run in this order, and the first match shows its warning and stops: denied
        // game, iOS-only game, server error text, then an invalid URL.
        if (mGameVo?.is_deny == 1) {
            ToastT.warning(getS(R.string.down1))
            return
        } else if (mGameVo?.isIOSGameOnly == true) {
            ToastT.warning(getS(R.string.down2))
            return
        }
        val errMsg = mGameVo?.game_download_error
        if (!TextUtils.isEmpty(errMsg)) {
            ToastT.warning(errMsg)
            return
        }
        val downloadUrl = mGameVo?.game_download_url
        if (!CommonUtils.downloadUrlVerification(downloadUrl)) {
            ToastT.warning(getS(R.string.down3))
            return
        }
        // All work after the checks waits for the storage permission. A refusal only shows a long
        // toast.
        PermissionHelper.check(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                if (OneKeyDownloadHelper.checkInstalled(gameid, mGameVo?.client_package_name)) {
                    //已安装游戏
                    AppUtils.launchApp(mGameVo?.client_package_name)
                } else {
                    // An existing task is re-registered and handed to processTask, which starts,
                    // pauses, resumes or installs it. Only a missing task is created here.
                    val existingTask = DlTask.getTask(gameid.toLong())
                    if (existingTask != null) {
                        DlManager.register(this.gameid, downloadListener)
                        processTask(existingTask)
                    } else {
                        // Missing fields become 0 or empty strings, and the channel JSON from the
                        // APK goes with the task.
                        val task = DlTask(
                            mGameVo?.gameid?.toLong() ?: 0L,
                            downloadUrl ?: "",
                            mGameVo?.client_package_name ?: "",
                            mGameVo?.game_type ?: 0,
                            mGameVo?.gamename_a ?: "",
                            mGameVo?.gameicon ?: "",
                            ApkChannelHelper.getChannelJson()
                        )
                        DlManager.addTask(task)
                        DlManager.register(gameid, downloadListener)
                    }
                }
            }, {
                Toaster.showLong("权限被拒绝,无法保存游戏安装包")
            })
    }

    /**
     * Chooses the action from the stored progress: status 5 opens or installs, status 3 queues
     * again, a task with bytes but neither status gets paused, and a task with no bytes is queued.
     */
    fun processTask(task: DlTask) {
        val progress = DlProgress.get(task.gameId) ?: DlProgress()
        if (progress.status == 5) {
            //任务已完成
            val file = DlManager.getDlFile(task.gameId)
            if (file.exists()) {
                if (AppUtil.checkInstall(BaseApp.mInstance, task.packageName)) {
                    //已安装
                    AppUtil.playGame(BaseApp.mInstance, task.packageName)
                } else {
                    //未安装
                    AppUtil.installUpdate(BaseApp.mInstance, file)
                }
            } else {
                // When the finished file is gone, the task is dropped, so the next tap builds a
                // new one.
                DlManager.removeTask(task.gameId)
            }
        } else if (progress.status == 3) {
            //任务暂停，继续下载
            DlManager.addTask(task)
            vb.cdgb.text = getS(R.string.paiduizhong)
        } else if (progress.size > 0) {
            //任务未暂停，暂停下载
            DlManager.pauseTask(task.gameId)
            vb.cdgb.text = getS(R.string.zantingzhong)
        } else {
            //任务未开始
            DlManager.addTask(task)
            vb.cdgb.text = getS(R.string.paiduizhong)
        }
    }

    /**
     * Each read of this property builds a new listener object. Every register call therefore gets
     * its own instance.
     */
    val downloadListener: EasyDlListener
        get() = object : EasyDlListener() {
            override fun onProgress(data: DlProgress) {
                super.onProgress(data)
                // A size of 0 shows the text with no percentage and avoids dividing by zero.
                if (data.size == 0L) {
                    vb.cdgb.text = getS(R.string.download0)
                } else {
                    // For example, 512 of 2048 bytes gives 25.0. The label shows that value as
                    // formatted by DecimalUtils, and the bar is set to 25.
                    val progress: Double = abs(data.current * 100.0 / data.size)
                    val value =
                        DecimalUtils.formatDouble2String(progress)
                    vb.cdgb.text = getS(R.string.download4) + value + "%"
                    vb.cdgb.progress = progress.toInt()
                }
            }

            override fun onWait() {
                super.onWait()
                vb.cdgb.text = getS(R.string.download6)
            }

            override fun onPause(data: DlProgress) {
                super.onPause(data)
                vb.cdgb.text = getS(R.string.download2)
            }

            // The "install" label is set first. If the downloaded APK's package is already
            // installed the label changes again; otherwise the installer is opened.
            override fun onFinish(data: File) {
                super.onFinish(data)
                vb.cdgb.text = getS(R.string.lijianzhuang)
                val packageName = AppUtil.getPackageName(BaseApp.mInstance, data.absolutePath)
                if (AppUtil.checkInstall(BaseApp.mInstance, packageName)) {
                    vb.cdgb.text = getS(R.string.kaishiyouxi)
                } else {
                    AppUtil.installUpdate(_mActivity, data)
                }
            }

            override fun onFailure(data: String) {
                super.onFailure(data)
                vb.cdgb.text = getS(R.string.download3)
            }

            // When the task is removed, the button goes back to its plain download label.
            override fun onRemove() {
                vb.cdgb.text = getS(R.string.lijixiazai)
            }
        }

    override fun onShareSuccess() {
        super.onShareSuccess()
        // Each successful share reports invite data with the argument 1.
        mViewModel?.addInviteData(1)
    }

    override fun onEvent(event: EventCenter<*>) {
        super.onEvent(event)
        // Event code 20030 makes the download button reload from stored task state.
        if (event.eventCode == 20030) {
            resumeDownloadTask()
        }
    }

    /**
     * The cloud button appears only when AppModel's cloud switch is on, the game says it is a
     * cloud game and its cloud code is digits only. cdgb.init gets false in that case and true in
     * every other.
     */
    fun setCloudGame() {
        if (AppModel.getCloudGameControl() && mGameVo != null && mGameVo!!.isCloudGame) {
            val cloudId = mGameVo?.game_cloud_code_4 ?: ""
            if (!TextUtils.isEmpty(cloudId) && TextUtils.isDigitsOnly(cloudId)) {
                isCloudGame = true
                cloudGameId = cloudId
                vb.cdgb.init(false)
                vb.ccgb.visibility = VISIBLE
                vb.ccgb.setOnEvent(object : CustomButtonEvent {
                    override fun onEvent() {
                        onCloudClick()
                    }
                })
            } else {
                vb.cdgb.init(true)
                vb.ccgb.visibility = GONE
            }
        } else {
            vb.cdgb.init(true)
            vb.ccgb.visibility = GONE
        }
    }

    /**
     * Sends a reply to comment cid. clickView is disabled while the request runs, and the dialog
     * closes only on success.
     */
    fun setCommentReply(
        mDialog: Dialog?,
        clickView: View,
        strContent: String,
        rid: String?,
        cid: Int,
        p: CommentInfoVo.DataBean
    ) {
        if (mViewModel != null) {
            mViewModel?.setCommentReply(
                cid, strContent, rid, object : OnBaseCallback<BaseVo>() {
                    // Disabling the view in onBefore and enabling it again in onAfter blocks a
                    // second send while one is pending.
                    override fun onBefore() {
                        super.onBefore()
                        clickView.isEnabled = false
                        loading()
                    }

                    override fun onAfter() {
                        super.onAfter()
                        showSuccess()
                        clickView.isEnabled = true
                        loadingComplete()
                    }

                    override fun onSuccess(data: BaseVo?) {
                        if (data != null) {
                            if (data.isStateOK) {
                                if (mDialog != null && mDialog.isShowing) {
                                    mDialog.dismiss()
                                }
                                ToastT.success(getS(R.string.huifuchenggong))
                                refreshCommentReply(strContent, cid, p)
                            } else {
                                ToastT.error(data.msg)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Updates the local row instead of reloading. The reply is built from the logged-in user's
     * uid, nickname and icon, and is added only when p is the comment that was replied to.
     */
    fun refreshCommentReply(content: String, cid: Int, p: CommentInfoVo.DataBean) {
        if (UserInfoModel.getInstance().isLogined) {
            val uid = UserInfoModel.getInstance().userInfo?.uid ?: 0
            val user_nickname = UserInfoModel.getInstance().userInfo?.user_nickname ?: ""
            val user_icon = UserInfoModel.getInstance().userInfo?.user_icon ?: ""
            try {
                if (p.cid == cid) {
                    val replyChildInfo = CommentInfoVo.ReplyInfoVo()
                    replyChildInfo.cid = cid
                    replyChildInfo.content = content
                    replyChildInfo.uid = uid
                    val communityInfo = CommunityInfoVo()
                    communityInfo.setUser_id(uid)
                    communityInfo.setUser_nickname(user_nickname)
                    communityInfo.setUser_icon(user_icon)
                    replyChildInfo.community_info = communityInfo
                    // The count goes up by one, and the new reply goes to the front of reply_list,
                    // or into a new list when there is none.
                    p.reply_count = p.reply_count + 1
                    if (p.reply_list == null) {
                        val replyList = ArrayList<CommentInfoVo.ReplyInfoVo>()
                        replyList.add(replyChildInfo)
                        p.reply_list = replyList
                    } else {
                        p.reply_list.add(0, replyChildInfo)
                    }
                    mCommunityAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setCommentLike(cid: Int, p: CommentInfoVo.DataBean) {
        if (mViewModel != null) {
            mViewModel?.setCommentLike(
                cid, object : OnBaseCallback<BaseVo>() {
                    override fun onSuccess(data: BaseVo) {
                        if (data.isStateOK) {
                            // setCommentLike always passes 1 as like_shift.
                            refreshCommentList(cid, 1, p)
                        } else {
                            ToastT.error(data.msg)
                        }
                    }
                })
        }
    }

    fun refreshCommentList(cid: Int, like_shift: Int, p: CommentInfoVo.DataBean) {
        if (UserInfoModel.getInstance().isLogined) {
            try {
                if (p.cid == cid) {
                    p.setMe_like(like_shift)
                    // like_count goes up by one whatever like_shift is, and only the row whose cid
                    // matches changes.
                    p.like_count = p.like_count + 1
                    mCommunityAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null for the base fragment's state event key.
     */
    override fun getStateEventKey(): Any? {
        return null
    }
}
