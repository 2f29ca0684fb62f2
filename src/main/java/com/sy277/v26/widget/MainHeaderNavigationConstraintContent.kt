/*
 * Builds the home header inside a ConstraintLayoutScope. At the top is a rounded search box
 * holding a search icon and a rising label carousel. To its right sit a download column and a
 * message column, with an optional red count badge. A scrolling menu row is pinned to the bottom.
 * Taps on the search box and the two columns call onTab with a MainHeaderItemStatus, and taps on a
 * menu entry call onPageChange with the entry's index and item. Each call to invoke flags
 * contentTracker, marks compositionSource as Content, and resets the scope before creating refs.
 * After the composition is applied, a SideEffect either seeds start and end with the scope's hash
 * or sends that hash on channel.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.sy277.v26.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R
import com.sy277.app.core.data.model.splash.SplashVo
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.RCS15
import com.sy277.jp.white
import com.sy277.v31.click

import kotlinx.coroutines.channels.Channel

/**
 * 顶部导航栏约束布局内容
 */
@OptIn(ExperimentalGlideComposeApi::class)
internal class MainHeaderNavigationConstraintContent(
    // 内容变化跟踪
    private val contentTracker: MutableState<Any?>,
    // 保持一个标志变量，以确保内容只能从一个来源添加到布局中
    private val compositionSource: Ref<CompositionSource>,
    // 上下文作用域
    private val scope: ConstraintLayoutScope,
    // 可以用来发送和接收 Int 类型的消息
    private val channel: Channel<Int>,
    // 开始和结束状态
    private val start: MutableState<Int?>,
    private val end: MutableState<Int?>,
    // 点击回调
    private val onTab: (MainHeaderItemStatus) -> Unit,
    // 显示搜索标签列表
    private val searchLabel: SnapshotStateList<String>,
    // 消息数量
    private val messageCount: MutableState<Int>,
    // 菜单列表
    private val menu: List<WanGameTypeVo>,
    // 菜单页面切换回调
    private val onPageChange: (Int, WanGameTypeVo) -> Unit,
    // 菜单选中的index
    private val selected: Int,
    // 选中颜色值
    private val selectedColor: Color,
    // 文本颜色值
    private val normalColor: Color,
    // 顶部样式信息
    private val header: SplashVo.AppStyleVo.HeaderInfo?
) {

    /**
     * Runs on every composition of the header. It uses only the constructor values plus the three
     * state holders it reads: searchLabel, messageCount and the header images.
     */
    @Composable
    internal operator fun invoke() {
        // Assigns Unit on every pass, so whoever holds contentTracker can see that this content
        // has been composed.
        contentTracker.value = Unit
        /// 首次进入时更新为默认状态
        if (compositionSource.value == CompositionSource.Unknown) {
            // Only an Unknown source is switched to Content. Any other value already set by the
            // caller is left as it is.
            compositionSource.value = CompositionSource.Content
        }

        /// 重置，清空相关默认参数
        scope.reset()
        // Only the four elements that others link to get named refs. Those that nothing links to
        // take an anonymous createRef().
        with(scope) {
            /// 创建相关引用参数
            val (searchBox, downloadColumn, messageColumn, messageBadge) = createRefs()
            /// 首页搜索框背景[圆角]
            Box(
                modifier = Modifier
                    .height(34.dp)
                    .background(
                        colorResource(R.color.ce),
                        RCS15
                    )
                    .constrainAs(searchBox) {
                        start.linkTo(parent.start)
                        // The box stretches from the parent start to 4dp before the download
                        // column. For example, in a 360dp parent the download column spans 290 to
                        // 325dp, so the box spans 0 to 286dp.
                        end.linkTo(downloadColumn.start, margin = 4.dp)
                        top.linkTo(parent.top)
                        // fillToConstraints is what makes the two links above set the width.
                        // Without it, the box would have no width of its own.
                        width = Dimension.fillToConstraints
                    }
                    .click {
                        // Tapping anywhere on the box reports SEARCH_OFFER. The icon and carousel
                        // sit on top of the box without click handlers of their own.
                        onTab(MainHeaderItemStatus.SEARCH_OFFER)
                    }
            )

            /// 搜索图标
            Image(
                modifier = Modifier
                    .size(16.dp)
                    .constrainAs(createRef()) {
                        /// 距ivBg左侧16dp
                        start.linkTo(searchBox.start, margin = 16.dp)
                        top.linkTo(searchBox.top)
                        // Linking both top and bottom to the 34dp box centres the 16dp icon
                        // vertically, with 9dp above and below.
                        bottom.linkTo(searchBox.bottom)
                    },
                painter = painterResource(R.mipmap.ic_search_header_gray),
                contentDescription = null
            )

            /// 搜索标签轮播
            AdvancedRisePushUpTitleCarousel(
                searchLabel,
                modifier = Modifier
                    .height(34.dp)
                    .constrainAs(createRef()) {
                        // Centred on downloadColumn, which is itself centred on searchBox, so the
                        // labels line up with the search box.
                        top.linkTo(downloadColumn.top)
                        bottom.linkTo(downloadColumn.bottom)
                        // The icon starts 16dp in and is 16dp wide, so it ends at 32dp. A 40dp
                        // start therefore leaves 8dp between the icon and the labels.
                        start.linkTo(parent.start, margin = 40.dp)
                    },
                onTitleChanged = { },
            )

            /// 下载中心以及消息界面
            /// 下载中心
            Column(
                modifier = Modifier
                    .width(35.dp)
                    .wrapContentHeight()
                    .constrainAs(downloadColumn) {
                        // The 35dp end margin matches the width of the message column, which fills
                        // exactly that space.
                        end.linkTo(parent.end, margin = 35.dp)
                        top.linkTo(searchBox.top)
                        bottom.linkTo(searchBox.bottom)
                    }
                    .click {
                        // Tapping the icon or the caption reports DOWNLOAD_END.
                        onTab(MainHeaderItemStatus.DOWNLOAD_END)
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val xzBg = header?.xz_bg
                // A remote image is used only when xz_bg starts with "http". A null header, a null
                // field or any other string falls back to the bundled drawable.
                if (xzBg?.startsWith("http") == true) {
                    GlideImage(
                        model = xzBg,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp),
                        requestBuilderTransform = { it }
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.mipmap.download_new),
                        modifier = Modifier
                            .size(20.dp),
                        contentDescription = null
                    )
                }

                // The caption is added only when I18nHelper.isZh() is true. Otherwise the column
                // shows just the centred icon.
                if (I18nHelper.isZh()) {
                    T(
                        "下载",
                        10f,
                        normalColor,
                        Modifier,
                    )
                }
            }

            /// 消息
            Column(
                modifier = Modifier
                    .width(35.dp)
                    .wrapContentHeight()
                    .click {
                        // Tapping the message column reports MESSAGE_END. The badge is a separate
                        // sibling and has no click handler.
                        onTab(MainHeaderItemStatus.MESSAGE_END)
                    }
                    .constrainAs(messageColumn) {
                        start.linkTo(downloadColumn.end)
                        // With the download column ending 35dp from the parent end, this 35dp-wide
                        // column fills that gap exactly.
                        end.linkTo(parent.end)
                        top.linkTo(searchBox.top)
                        bottom.linkTo(searchBox.bottom)
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val newsBg = header?.news_bg
                // The same rule as the download icon applies: only an "http" prefix loads news_bg
                // remotely, and everything else uses message_new.
                if (newsBg?.startsWith("http") == true) {
                    GlideImage(
                        model = newsBg,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp),
                        requestBuilderTransform = { it }
                    )
                } else {
                    Image(
                        modifier = Modifier
                            .size(20.dp),
                        painter = painterResource(id = R.mipmap.message_new),
                        contentDescription = null
                    )
                }

                // As with the download column, the localised caption is shown only when isZh() is
                // true.
                if (I18nHelper.isZh()) {
                    T(
                        I18nHelper.getStr(R.string.code_68a82378),
                        10f,
                        normalColor,
                        Modifier,
                    )
                }
            }

            /// 判断消息数量
            if (messageCount.value > 0) {
                /// 消息数量
                /// 圆形背景 小只
                Box(
                    modifier = Modifier
                        .size(17.dp)
                        .background(
                            Color(0xFFEE0000),
                            CircleShape
                        )
                        .constrainAs(messageBadge) {
                            // The badge is drawn only when the count is above zero, so zero or a
                            // negative count hides it. It is pinned to the top-right corner and
                            // overlaps the message icon.
                            top.linkTo(searchBox.top)
                            end.linkTo(parent.end)
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The count is printed in full. A count of 120 appears as "120" inside the
                    // 17dp circle.
                    T(
                        messageCount.value.toString(),
                        12f,
                        white,
                        Modifier.align(Alignment.Center)
                    )
                }

            }

            /// 首页菜单列表
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 6.dp)
                    .constrainAs(createRef()) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        // The menu sits against the parent bottom, while the search row hangs from
                        // the parent top. The parent's height decides the space between them.
                        bottom.linkTo(parent.bottom)
                        // fillToConstraints lets the start and end links decide the width, inside
                        // the 6dp horizontal padding.
                        width = Dimension.fillToConstraints
                        height = Dimension.wrapContent
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The position from itemsIndexed is both the value compared with selected and the
                // value passed to onPageChange.
                itemsIndexed(menu) { index, item ->
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 12.dp)
                            .click {
                                // selected is fixed for this instance, so the highlight moves only
                                // when a new instance is built with the new index.
                                onPageChange(index, item)
                            }
                    ) {
                        // The selected item uses 16 and selectedColor, and the others use 14 and
                        // normalColor.
                        T(
                            item.name,
                            if (selected == index) 16f else 14f,
                            if (selected == index) selectedColor else normalColor,
                            Modifier.padding(vertical = 12.dp)
                        )
                    }
                }
            }
        }

        /// 首次记录开始/结束状态，之后通过channel发送
        SideEffect {
            // The scope's hash serves as the key sent out after each applied composition.
            val layoutKey = scope.hashCode()
            // On the first pass, start or end is still null. Both are seeded with the same key and
            // nothing is sent.
            if (start.value == null || end.value == null) {
                start.value = layoutKey
                end.value = layoutKey
            } else {
                // Later passes send the key without suspending. If the channel is full or closed,
                // trySend returns a failure, which is ignored here, so that key is dropped.
                channel.trySend(layoutKey)
            }
        }
    }
}
