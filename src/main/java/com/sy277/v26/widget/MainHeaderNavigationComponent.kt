/*
 * Builds a top header in Compose: a search bar with a rising title carousel, download and message
 * buttons with an unread-count badge, and a horizontally scrolling tab row below them. Colors and
 * icon images come from MainFragment.header when it is present, and fall back to a fixed color and
 * bundled drawables when it is not. Taps leave through onTab as "search", "download" or "message",
 * and tab selections leave through onPageChange, which is also called once for the first menu item
 * when the header first composes. Each of the two carousel composables runs an endless coroutine
 * loop that waits, animates, advances a modulo index and resets its Animatables.
 */
package com.sy277.v26.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.sy277.app.R
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.RCS15
import com.sy277.jp.RCS4
import com.sy277.jp.white
import com.sy277.v21.ui.MainFragment
import com.sy277.v31.click
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun MainHeaderNavigationComponent(selected: Int, menu: List<InitDataVo.MenuItem>, onTab: (String) -> Unit, onPageChange: (position: Int, menuItem: InitDataVo.MenuItem) -> Unit) {
    val currentHeader = MainFragment.header
    // The fallback applies when there is no header or it has no default_color. The string goes to
    // android.graphics.Color.parseColor, which throws IllegalArgumentException on a malformed
    // value.
    val colorInactive = currentHeader?.default_color ?: "#222222"
    val colorInactiveCompose = Color(android.graphics.Color.parseColor(colorInactive))
    // The reference is captured only once, on first composition. The badge below reads its .value
    // each time it composes.
    val messageCount = remember { HeaderNavigationLayout.messageCount }
    val searchTitles = remember { HeaderNavigationLayout.searchText }
    // Active tab color: the header's selected_color is parsed the same way, or R.color.main is
    // used when it is absent.
    val colorActive = currentHeader?.selected_color?.let { Color(android.graphics.Color.parseColor(it)) } ?: colorResource(R.color.main)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(87.dp)
            .background(if (currentHeader == null) Color.White else Color.Transparent)
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // messageBadge is only attached when the unread count is positive.
            val (searchContainer, downloadContainer, msgContainer, messageBadge) = createRefs()
            // 这里用 Box 容器模拟 顶部 布局部分
            Box(
                modifier = Modifier
                    .height(34.dp)
                    .background(colorResource(R.color.ce), RCS15)
                    .constrainAs(searchContainer) {
                        top.linkTo(downloadContainer.top)
                        bottom.linkTo(downloadContainer.bottom)
                        // The search bar spans the width minus 20dp on each side. Its vertical
                        // position comes from downloadContainer, which in turn centers itself on
                        // this bar.
                        start.linkTo(parent.start, margin = 20.dp)
                        end.linkTo(parent.end, margin = 20.dp)
                        width = Dimension.fillToConstraints
                    }
                    .click { onTab("search") }
            )
            // 搜索图标 与 绑定 左侧 的 ic_search_header
            Image(
                painter = painterResource(R.mipmap.ic_search_header_gray),
                modifier = Modifier
                    .size(16.dp)
                    .constrainAs(createRef()) {
                        top.linkTo(searchContainer.top)
                        bottom.linkTo(searchContainer.bottom)
                        // The icon starts at 20 + 10 = 30dp and is 16dp wide, so it ends at 46dp
                        // from the parent start.
                        start.linkTo(searchContainer.start, margin = 10.dp)
                    },
                contentDescription = null
            )
            AdvancedRisePushUpTitleCarousel(
                modifier = Modifier
                    .height(34.dp)
                    .constrainAs(createRef()) {
                        top.linkTo(downloadContainer.top)
                        bottom.linkTo(downloadContainer.bottom)
                        // The 55dp start places the carousel text 9dp to the right of the search
                        // icon, which ends at 46dp.
                        start.linkTo(parent.start, margin = 55.dp)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                    },
                titles = searchTitles,
                onTitleChanged = { }
            )
            // 这里是顶部 布局部分
            Column(
                modifier = Modifier
                    .width(35.dp)
                    .wrapContentHeight()
                    .constrainAs(downloadContainer) {
                        top.linkTo(searchContainer.top)
                        bottom.linkTo(searchContainer.bottom)
                        // The download button's end is aligned with the search bar's end, so it
                        // sits inside the right end of the bar.
                        end.linkTo(searchContainer.end)
                    }
                    .click { onTab("download") },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Any xz_bg beginning with "http", including "https", is loaded remotely through
                // Glide. Anything else, or a null value, uses the bundled download icon.
                if (currentHeader?.xz_bg?.startsWith("http") == true) {
                    GlideImage(
                        model = currentHeader.xz_bg,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                    ) {
                        it.transform(
                            CenterInside()
                        )
                    }
                } else {
                    Image(
                        modifier = Modifier
                            .size(20.dp),
                        painter = painterResource(R.mipmap.download_new),
                        contentDescription = null
                    )
                }
                // The text label is only shown when I18nHelper.isZh() is true. In every other case
                // only the 20dp icon appears.
                if (I18nHelper.isZh()) {
                    T("下载", 10F, colorInactiveCompose, Modifier)
                }
            }
            Column(
                modifier = Modifier
                    .width(35.dp)
                    .wrapContentHeight()
                    .click { onTab("message") }
                    .constrainAs(msgContainer) {
                        top.linkTo(searchContainer.top)
                        bottom.linkTo(searchContainer.bottom)
                        // The message button is chained to the left of the download button, inside
                        // the search bar.
                        end.linkTo(downloadContainer.start)
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Same rule as the download icon: a news_bg starting with "http" is loaded
                // remotely, otherwise the bundled message icon is used.
                if (currentHeader?.news_bg?.startsWith("http") == true) {
                    GlideImage(
                        model = currentHeader.news_bg,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    ) {
                        it.transform(
                            CenterInside()
                        )
                    }
                } else
                    Image(
                        modifier = Modifier
                            .size(20.dp),
                        painter = painterResource(R.mipmap.message_new),
                        contentDescription = null
                    )
                if (I18nHelper.isZh()) {
                    T(I18nHelper.getStr(R.string.code_68a82378), 10F, colorInactiveCompose, Modifier)
                }
            }
            // 未读消息数量
            if (messageCount.value > 0) {
                Box(
                    modifier = Modifier
                        .size(17.dp)
                        .background(
                            Color(0xFFEE0000),
                            CircleShape
                        )
                        .constrainAs(messageBadge) {
                            // The negative margins push the 17dp circle 6dp past the top and end
                            // edges of the message column, so it overlaps the icon's corner.
                            top.linkTo(msgContainer.top, margin = (-6).dp)
                            end.linkTo(msgContainer.end, margin = (-6).dp)
                        }
                ) {
                    T(
                        messageCount.value.toString(),
                        12F,
                        white,
                        Modifier.align(Alignment.Center)
                    )
                }
            }
            // The tab row is 48dp high and pinned to the bottom of the 87dp box. That leaves 39dp
            // above it for the 34dp search row.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 6.dp)
                    .constrainAs(createRef()) {
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // MenuRowContent returns a value that is then invoked with this LazyRow scope as
                // its argument. The lambda passed to it drops null items, so onPageChange only
                // ever receives a non-null MenuItem.
                MenuRowContent(menu, { position, item -> item?.let { onPageChange(position, it) } }, selected, colorActive, colorInactiveCompose)(this)
            }
        }
    }

    // 刚进来 选中第一个
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once per entry into composition, so a menu that changes later
        // does not fire this again. An empty menu selects nothing.
        if (menu.isNotEmpty())
            onPageChange(0, menu[0])
    }
}

// 单向翻转轮询
@Composable
fun AdvancedFlipTitleCarousel(
    titles: List<String>,
    modifier: Modifier = Modifier,
    intervalMillis: Long = 2000L, // 每个标题显示时长
    animationDurationMillis: Int = 600, // 翻转动画时长
    onTitleChanged: (String) -> Unit = {}
) {
    // An empty list shows a placeholder text and returns before any state or loop is created. This
    // also keeps the modulo below from dividing by zero.
    if (titles.isEmpty()) {
        Text("标题列表为空", modifier = modifier)
        return
    }

    var currentIndex by remember { mutableStateOf(0) }

    // Holds the Y-axis rotation angle in degrees. It is read inside graphicsLayer, so changing it
    // only redraws the title.
    val rotationAnim = remember { Animatable(0f) } // 用于控制翻转角度


    // 启动轮询协程
    LaunchedEffect(Unit) {
        // Each cycle pauses, rotates the title from 0 to 180 degrees, advances the index with
        // wraparound, then snaps back to 0 so the next title appears unrotated. For example, with
        // 3 titles the index goes 2 → (2 + 1) % 3 = 0.
        while (true) {
            delay(intervalMillis)
            // 播放翻转动画（从0°到180°）
            rotationAnim.animateTo(
                targetValue = 180f,
                animationSpec = tween(
                    durationMillis = animationDurationMillis,
                    easing = FastOutSlowInEasing
                )
            )

            // 切换到下一个标题并重置角度
            currentIndex = (currentIndex + 1) % titles.size
            // The callback fires after the flip has finished, with the title that is about to be
            // shown.
            onTitleChanged(titles[currentIndex])
            rotationAnim.snapTo(0f) // 立即重置以开始新一轮翻转
        }
    }

    // 标题显示区域
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = titles[currentIndex],
            modifier = Modifier.graphicsLayer {
                rotationY = rotationAnim.value // 应用Y轴旋转
                // Scaling by density keeps the same perspective depth across screen densities.
                cameraDistance = 8 * density // 增强3D视觉效果
            },
            color = colorResource(R.color.c6),
            fontSize = 12.sp,
            maxLines = 1
        )
    }
}

// 单向上推轮询
@Composable
fun AdvancedRisePushUpTitleCarousel(
    titles: List<String>,
    modifier: Modifier = Modifier,
    intervalMillis: Long = 2000L, // 每个标题显示时长
    animationDurationMillis: Int = 600, // 动画时长
    onTitleChanged: (String) -> Unit = {},
    easing: Easing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f) // 自定义缓动效果
) {
    // Same empty guard as the flip carousel: nothing is animated and the modulo is never reached.
    if (titles.isEmpty()) {
        Text("标题列表为空", modifier = modifier)
        return
    }

    // 当前显示的标题索引
    var currentIndex by remember { mutableStateOf(0) }

    // 当前要显示的标题索引
    var targetIndex by remember { mutableStateOf(0) }

    // 动画参数
    val slideAnim = remember {
        // translationY is measured in pixels, so the incoming title starts 120px below its resting
        // place and is hidden by the Box's clip.
        Animatable(120f) // 初始偏移量
    }

    val contentAnim = remember {
        // The outgoing title's offset starts at 0, its resting position.
        Animatable(0f) // 内容Y轴偏移
    }

    val alphaAnim = remember {
        // The incoming title starts partly transparent.
        Animatable(0.3f) // 透明度变化
    }

    val alphaAnimCurrent = remember {
        // The outgoing title starts fully opaque.
        Animatable(1f) // 透明度变化
    }

    // 启动轮询协程
    LaunchedEffect(Unit) {
        while (true) {
            // After each pause, launchTitleCarouselAnimations runs inside coroutineScope, which returns only
            // when every child it launches has finished, so the index and reset below wait for the
            // whole animation. Its new title is this slideAnim (incoming title) and its old title is
            // contentAnim (outgoing title).
            delay(intervalMillis)
            // 启动动画序列
            coroutineScope {
                // 上推动画
                launchTitleCarouselAnimations(
                    newTitleOffsetY = slideAnim,
                    animationDurationMillis = animationDurationMillis,
                    easing = easing,
                    oldTitleOffsetY = contentAnim,
                    newTitleAlpha = alphaAnim,
                    oldTitleAlpha = alphaAnimCurrent
                )
            }
            // 更新索引
            currentIndex = (currentIndex + 1) % titles.size
            // Runs only after coroutineScope has returned, so listeners learn of the new title
            // after the push-up has ended.
            onTitleChanged(titles[currentIndex])

            // 重置动画状态
            slideAnim.snapTo(120f)
            // All four snap targets equal the initial values set in remember, so every cycle
            // starts from the same state no matter where the animations stopped.
            contentAnim.snapTo(0f)
            alphaAnim.snapTo(0.3f)
            alphaAnimCurrent.snapTo(1f)
        }
    }

    // 标题显示区域
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RCS4),
        contentAlignment = Alignment.CenterStart
    ) {

        // 当前标题
        Text(
            text = titles[currentIndex],
            modifier = Modifier.graphicsLayer {
                // The outgoing title draws with contentAnim's offset and alphaAnimCurrent's alpha.
                // Both are read in graphicsLayer, so animating them does not recompose the Text.
                translationY = contentAnim.value // 应用偏移和动画
                alpha = alphaAnimCurrent.value // 应用透明度变化
            },
            color = colorResource(R.color.c6),
            fontSize = 12.sp,
            maxLines = 1
        )

        // 存在未完成动画的新标题
        Text(
            text = titles[(currentIndex + 1) % titles.size],
            modifier = Modifier.graphicsLayer {
                // The incoming title always shows the next title in the list, titles[(currentIndex
                // + 1) % size]. For example, with 3 titles and currentIndex 2 that is titles[0],
                // and with a single title both texts show the same string.
                translationY = slideAnim.value // 应用偏移和动画
                alpha = alphaAnim.value // 应用透明度变化
            },
            color = colorResource(R.color.c6),
            fontSize = 12.sp,
            maxLines = 1
        )

    }
}
