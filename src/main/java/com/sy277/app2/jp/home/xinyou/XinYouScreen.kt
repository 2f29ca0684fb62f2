/*
 * Builds a scrolling home tab of new-game content from the XinYouVM view model: a banner, entry
 * shortcuts, a horizontal recommendation strip, ad images, three day-grouped game lists and a
 * hot-game list. XinYouScreen lays everything out in one LazyColumn and adds each data-driven
 * section only when its list is non-empty. A LaunchedEffect calls vm.initData() and then
 * vm.xinyou() when the screen first enters composition. The smaller composables below draw single
 * rows and cards. Their clicks go to AppJumpAction for items that carry jump info, to a
 * game-detail fragment, to activities chosen by login state, or to an EventBus post.
 */
package com.sy277.app2.jp.home.xinyou

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.R
import com.sy277.app.base.BaseActivity
import com.sy277.app.core.AppJumpAction
import com.sy277.app.core.data.model.banner.BannerVo
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.model.UserInfoModel
import com.sy277.app1.AppModel
import com.sy277.app1.view.GameDetailFragment
import com.sy277.app2.jp.compounent.Banner
import com.sy277.app2.jp.compounent.NetImage
import com.sy277.app2.jp.home.rank.GameKtVo
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.CF3
import com.sy277.jp.CF8F9FB
import com.sy277.jp.CFF4828
import com.sy277.jp.CMain
import com.sy277.jp.RCS10B
import com.sy277.jp.RCS14B
import com.sy277.jp.RCS2
import com.sy277.jp.RCS22
import com.sy277.jp.white
import com.sy277.jp.component.GameItem
import com.sy277.v21.event.FindEvent
import com.sy277.v26.compose.ComposeNewGameActivity
import com.sy277.v31.click
import org.greenrobot.eventbus.EventBus

@Composable
fun XinYouScreen() {
    // This can be null or an activity that is not a BaseActivity. In both cases the banner and ad
    // clicks below do nothing, because they check for BaseActivity before jumping.
    val activity = LocalActivity.current
    val vm = viewModel<XinYouVM>()
    // remember keeps the object reference taken on the first composition. If the view model later
    // replaced these objects instead of mutating them, this screen would keep reading the old
    // ones. The same holds for the lists and titles below.
    val data = remember { vm.data }
    val listState = rememberLazyListState()
    val todayList = remember { vm.todayList }
    val yesterdayList = remember { vm.yesterdayList }
    val dayBeforeList = remember { vm.dayBeforeList }
    val todayTitle = remember { vm.todayTitle }
    val yesterdayTitle = remember { vm.yesterdayTitle }
    val dayBeforeTitle = remember { vm.dayBeforeTitle }
    LazyColumn(
        Modifier.fillMaxSize()
            .background(white),
        listState
    ) {
        // Each item gets a stable string key so the LazyColumn keeps item state across data
        // changes. contentType lets items of the same kind reuse each other's compositions.
        item(key = "banner", contentType = "banner") {
            // The minimum height of 242dp reserves the banner's space before slider data arrives,
            // so the items below do not shift down once the banner appears.
            Box(
                Modifier
                    .fillMaxWidth()
                    .requiredHeightIn(min = 242.dp)
                    .wrapContentHeight()
            ) {
                // The ArrayList() fallback only satisfies the nullable type, since the guard has
                // already checked that sliderList1 is non-null and non-empty.
                if (data.value?.sliderList1 != null && (data.value?.sliderList1?.isNotEmpty() == true)) {
                    IndexBanner(data.value?.sliderList1 ?: ArrayList(), activity)
                }
            }
        }
        item(key = "enter",contentType = "enter") {
            XinYouItems.enter(this)
        }
        // The title and the horizontal strip are added together, so an empty or missing xinYou
        // list drops both.
        if(data.value?.xinYou?.list != null && (data.value?.xinYou?.list?.isNotEmpty()?:false)){
            item(key = "t1",contentType = "title") {
                XinYouItems.xinYouTitle(this)
            }
            item(key = "xy",contentType = "xy") {
                XytjItems(data.value?.xinYou?.list ?: ArrayList())
            }
        }
        if(data.value?.cp?.pos1 != null && (data.value?.cp?.pos1?.isNotEmpty()?:false)){
            item(key = "ad",contentType = "ad") {
                Column(
                    Modifier.background(CF8F9FB)
                        .padding(horizontal = 11.5.dp, vertical = 10.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Entries whose pic is blank or does not start with "http" are skipped with no
                    // placeholder. A ten-entry pos1 list with three such values draws seven
                    // images.
                    data.value?.cp?.pos1?.forEach { vo ->
                        if (vo.pic.isNotBlank() && vo.pic.startsWith("http")) {
                            NetImage(
                                vo.pic,
                                Modifier
                                    .click {
                                        // The tap is ignored unless the host is a BaseActivity and
                                        // the entry has jumpInfo.
                                        if (activity is BaseActivity && vo.jumpInfo != null) {
                                            AppJumpAction(activity).jumpAction(vo.jumpInfo)
                                        }
                                    }
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                            )
                        }
                    }
                }
            }
        }
        // The three day sections share one pattern: a title item, then one item per game. The key
        // prefixes xyg1_, xyg11_ and xyg12_ keep keys unique across sections even though every
        // index restarts at 0. For example, the first game of each section gets the key xyg1_0,
        // xyg11_0 or xyg12_0. Without the prefixes, duplicate keys would clash in the LazyColumn.
        if(todayList.isNotEmpty()){
            item(key = "t2",contentType = "title") {
                // A blank title from the view model falls back to the localized default string.
                if (todayTitle.value.isNotBlank()) {
                    XyItemTitle(todayTitle.value)
                } else {
                    XyItemTitle(I18nHelper.getStr(R.string.jinrishoufa))
                }
            }
            // Keys are built from the position, not the game, so if the list is reordered, item
            // state stays with the position rather than following the game.
            items(todayList.size, key = { index -> "xyg1_$index" }, contentType = { "g" }, itemContent = { index ->
                todayList.get(index).let {
                    XyGameItem(it)
                }
            })
        }
        if(yesterdayList.isNotEmpty()){
            item(key = "t21",contentType = "title") {
                // Only the second and third day titles carry this 10dp grey band, which separates
                // them from the section above. The first title sits directly under the ad block.
                Box(Modifier.background(CF8F9FB).fillMaxWidth().height(10.dp))
                if (yesterdayTitle.value.isNotBlank()) {
                    XyItemTitle(yesterdayTitle.value)
                } else {
                    XyItemTitle(I18nHelper.getStr(R.string.zuorishoufa))
                }
            }
            items(yesterdayList.size, key = { index -> "xyg11_$index" }, contentType = { "g" }, itemContent = { index ->
                yesterdayList.get(index).let {
                    XyGameItem(it)
                }
            })
        }
        if(dayBeforeList.isNotEmpty()){
            item(key = "t22",contentType = "title") {
                Box(Modifier.background(CF8F9FB).fillMaxWidth().height(10.dp))
                if (dayBeforeTitle.value.isNotBlank()) {
                    XyItemTitle(dayBeforeTitle.value)
                } else {
                    XyItemTitle(I18nHelper.getStr(R.string.qianrishoufa))
                }
            }
            items(dayBeforeList.size, key = { index -> "xyg12_$index" }, contentType = { "g" }, itemContent = { index ->
                dayBeforeList.get(index).let {
                    XyGameItem(it)
                }
            })
        }
        // This separator has no key and is always present, even when every day list is empty.
        item {
            Box(Modifier.fillMaxWidth().background(CF8F9FB).height(10.dp))
        }
        if(data.value?.reYou?.list != null && (data.value?.reYou?.list?.isNotEmpty()?:false)){
            item(key = "t3",contentType = "title") {
                // Together with the separator item just above, this band makes the gap before the
                // hot-game title 20dp of grey.
                Box(Modifier.fillMaxWidth().background(CF8F9FB).height(10.dp))
                XinYouItems.reYouTitle(this)
            }
            // When the list is missing, the size falls back to 0. Each item reads data.value again
            // and does so through ?.let, so an index that no longer resolves draws nothing.
            items(data.value?.reYou?.list?.size?:0, key = { index -> "xyg2_$index" }, contentType = { "g" }, itemContent = { index ->
                data.value?.reYou?.list?.get(index)?.let {
                    XyGameItem(it)
                }
            })
        }
        // The bottom gap and the more-games button are appended unconditionally, so they show even
        // while no data has loaded.
        item {
            XinYouItems.bottomGap(this)
        }
        item { XinYouItems.moreGamesButton(this) }
    }

    // Because the key is Unit, the effect runs once per entry into composition, not on each
    // recomposition. It runs again if the screen leaves and re-enters composition. The two calls
    // are made in this order within one coroutine.
    LaunchedEffect(Unit){
        vm.initData()
        vm.xinyou()
    }
}

/**
 * A fixed-height strip of cards that scrolls sideways and remembers its own scroll position. A
 * 16dp spacer goes before the first card and after every card, so the outer margins match the gaps
 * between cards.
 */
@Composable
fun XytjItems(list: List<GameInfoVo>){
    Row(
        Modifier.fillMaxWidth()
            .padding(bottom = 10.dp)
            .height(162.dp)
            .background(white)
            .horizontalScroll(state = rememberScrollState()),
        Arrangement.Start,
        Alignment.Top
    ) {
        Spacer(modifier = Modifier.size(16.dp))
        list.forEachIndexed { index, vo ->
            XytjChildItem(i = index,vo = vo)
            Spacer(modifier = Modifier.size(16.dp))
        }
    }
}

@Composable
fun XytjChildItem(i:Int, vo: GameInfoVo){
    // The background gradient cycles on the index modulo 3. Index 1 uses CF3 and index 2 uses
    // 0xFFE5FCFF. Indices 0, 3 and 6 fall to the else branch with 0xFFFFE2E2. For example, index 4
    // gives 4 % 3 = 1, which selects CF3.
    val colors = when(i%3){
        1 -> listOf(white,CF3)
        2 -> listOf(white,Color(0xFFE5FCFF))
        else -> listOf(white,Color(0xFFFFE2E2))
    }
    val context = LocalContext.current
    Column(
        Modifier.fillMaxHeight()
            .width(102.dp)
            .background(Brush.verticalGradient(colors),RCS14B)
            .click {
                // A tap opens the game-detail fragment inside FragmentHolderActivity, passing the
                // game's id and game_type with a false flag.
                FragmentHolderActivity.startFragmentInActivity(
                    context,
                    GameDetailFragment.newInstance(vo.gameid, vo.game_type, false)
                )
            },
        Arrangement.Top,
        Alignment.CenterHorizontally
    ) {
        Row(
            Modifier
                .wrapContentSize()
                .background(Brush.horizontalGradient(listOf(Color(0x66FFBFBF),Color(0x66FFEAEA))),RCS22),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(R.drawable.jp_xy_huo),
                null,
                Modifier
                    .width(13.5.dp)
                    .height(17.dp)
            )
            // playNum is printed as is, followed by a literal "w". No scaling or rounding happens
            // here.
            Text(
                "${vo.playNum}w",
                color = CFF4828,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.W500
            )
            Text(
                I18nHelper.getStr(R.string.code_68a82221),
                color = C3,
                fontSize = 10.sp,
                fontWeight = FontWeight.W500
            )
        }
        NetImage(
            vo.gameicon,
            Modifier
                .padding(
                    top = 6.5.dp,
                    bottom = 3.5.dp
                )
                .size(71.dp),
        )
        // The name is held to one line and at most 90dp wide, and longer names are cut off without
        // an ellipsis.
        Text(
            vo.gamename_a,
            color = C3,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.W500,
            maxLines = 1,
            modifier = Modifier.widthIn(0.dp,90.dp),
            overflow = TextOverflow.Clip
        )
        Row(
            Modifier
                .padding(top = 3.5.dp)
                .wrapContentWidth()
                .height(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .height(20.dp),
                contentAlignment = Alignment.Center
            ) {
                // FillBounds stretches the badge image to the full 40x20dp box, and the discount
                // text is centred on top of it.
                Image(
                    painterResource(R.drawable.jp_xy_zk),
                    null,
                    Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                Text(
                    vo.shouldShowDiscount(),
                    color = white,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 10.sp
                )
            }

            Box(Modifier
                .padding(start = 6.dp)
                .width(30.dp)
                .height(20.dp)
                .border(0.5.dp, C6, RCS2),
                contentAlignment = Alignment.Center
            ) {
                // Only the first entry returned by getGenreTypes is shown in the bordered 30dp
                // box.
                Text(
                    GameKtVo.getGenreTypes(vo.genre_str)[0],
                    color = C6,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W400,
                    lineHeight = 10.sp
                )
            }
        }
    }
}

/**
 * A 38dp title row: an 8x18dp accent bar in CMain, followed by the bold title text.
 */
@Composable
fun XyItemTitle(title:String){
    Row(
        Modifier
            .background(white)
            .fillMaxWidth()
            .height(38.dp)
            .padding(start = 11.5.dp),
        Arrangement.Start,
        Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .width(8.dp)
                .height(18.dp)
                .background(CMain,RCS2)
        )
        Text(
            title,
            Modifier.padding(start = 7.5.dp),
            color = C3,
            fontSize = 15.5.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Three image shortcuts in a row. The order of the modifiers matters here. The grey background is
 * painted first, then the 10dp bottom padding, then the rounded white background. This leaves a
 * grey strip under the white card. The 17dp top padding then pushes the images down inside the
 * card.
 */
@Composable
fun IndexXinYouEnter(){
    val context = LocalContext.current
    Row(
        Modifier
            .fillMaxWidth()
            .background(CF8F9FB)
            .height(75.dp)
            .padding(bottom = 10.dp)
            .background(white, RCS10B)
            .padding(top = 17.dp),
        Arrangement.Center,
        Alignment.Top
    ) {
        Image(
            painterResource(R.mipmap.jp_xy_yg),
            null,
            Modifier
                .height(34.dp)
                .wrapContentWidth()
                .click {
                    // For a logged-in user, the page index is set before ComposeNewGameActivity
                    // starts, with 0 for this image and 1 for the next. A user who is not logged
                    // in is sent to LoginActivity, and the index is left unchanged.
                    if(UserInfoModel.getInstance().isLogined){
                        AppModel.setNewGamePageIndex(0)
                        context.startActivity(Intent(context, ComposeNewGameActivity::class.java))
                    }else{
                        context.startActivity(Intent(context,LoginActivity::class.java))
                    }
                },
            contentScale = ContentScale.FillHeight
        )
        Image(
            painterResource(R.mipmap.jp_xy_wq),
            null,
            Modifier
                .height(34.dp)
                .padding(horizontal = 18.dp)
                .wrapContentWidth()
                .click {
                    if(UserInfoModel.getInstance().isLogined){
                        AppModel.setNewGamePageIndex(1)
                        context.startActivity(Intent(context, ComposeNewGameActivity::class.java))
                    }else{
                        context.startActivity(Intent(context,LoginActivity::class.java))
                    }
                },
            contentScale = ContentScale.FillHeight
        )
        Image(
            painterResource(R.mipmap.jp_xy_server),
            null,
            Modifier
                .height(34.dp)
                .wrapContentWidth()
                .click {
                    // Unlike the two shortcuts before it, this one has no login check and only
                    // posts FindEvent.server() on the default EventBus.
                    EventBus.getDefault().post(FindEvent.server())
                },
            contentScale = ContentScale.FillHeight
        )
    }
}

/**
 * The banner's image getter maps a null pic to an empty string. The click handler looks up the
 * entry by index and jumps only when the activity is a BaseActivity and the entry has jumpInfo.
 */
@Composable
fun IndexBanner(list: List<BannerVo>,activity: Activity?) {
    Banner(
        list,
        { i -> list[i].pic ?: "" }
    ) { i ->
        list[i].let { vo ->
            if (activity is BaseActivity && vo.jumpInfo != null) {
                AppJumpAction(activity).jumpAction(vo.jumpInfo)
            }
        }
    }
}

/**
 * The white background is applied before both paddings, so the padded area is white too. The 84dp
 * height applies inside the padding, which makes each row 94dp tall including its 10dp bottom gap.
 */
@Composable
fun XyGameItem(vo: GameInfoVo){
    GameItem(
        vo,
        Modifier.background(white)
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .padding(horizontal = 11.5.dp)
            .height(84.dp)
    )
}
