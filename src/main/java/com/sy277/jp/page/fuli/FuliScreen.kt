/*
 * Renders a scrolling welfare page: a top banner holding a daily sign-in card, a sign button and
 * six navigation tiles, followed by a list of activity cards loaded page by page. FuliScreen is
 * the root. It and the sign composables each call viewModel<FuliViewModel>(), which returns the
 * same instance within one ViewModelStoreOwner. That instance therefore shares the sign state, the
 * day list, the rule-dialog flag and the activity list. The view model fills its state holders and
 * the composables read them and recompose; taps call vm.actionSign or vm.more or set vm.ruleDlg. A
 * header bar sits over the content and turns opaque as the page scrolls.
 */
package com.sy277.jp.page.fuli

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.generic.sa.ext.advancedShadow
import com.sy277.app.R
import com.sy277.app.core.data.model.activity.ActivityInfoListVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.core.view.community.integral.CommunityIntegralMallFragment
import com.sy277.app.core.view.community.task.NewTaskDailyFragment
import com.sy277.app.core.view.community.task.NewTaskRookieFragment
import com.sy277.app.core.view.user.welfare.GameWelfareFragment
import com.sy277.app1.core.view.plus.PlusActiveFragment
import com.sy277.app1.parseTime
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.*
import com.sy277.v31.click

/**
 * Two children are stacked in a Box: the scrolling content first and the 48dp header second. The
 * header is drawn over the content and stays fixed while the column scrolls underneath it.
 */
@Composable
fun FuliScreen() {
    val vm: FuliViewModel = viewModel<FuliViewModel>()
    // remember only caches a reference to the view model's own holders, so these locals are the
    // same objects that vm writes into. Recomposition comes from those writes, not from anything
    // the screen stores itself.
    val list = remember { vm.list }
    val noMore = remember { vm.noMore }
    // The pixel offset of this scroll state drives both the column scrolling and the header alpha
    // in the DisposableEffect below.
    val state = rememberScrollState()
    // Header background alpha on the 0..255 scale used by Color(r, g, b, a). It starts at 0, which
    // is a fully transparent bar.
    val headerAlpha = remember { mutableIntStateOf(0) }
    val sign = remember { vm.sign }
    val signList = remember { vm.signList }
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .background(brush = Brush.verticalGradient(listOf(DAFEF4, white)))
                .verticalScroll(state = state)
                .fillMaxSize()

        ) {
            // The banner image and the column are both aligned TopStart in this Box, so the column
            // is laid over the image rather than below it.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(id = R.mipmap.fuli_top),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // An empty 230dp block pushes the sign card down so that it starts partway
                    // over the banner. Changing this height moves every control below it relative
                    // to the image.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(230.dp)
                    )
                    FuliSignItem(sign.value, signList)
                    // Formats sign.value.total into a resource string, placed between the sign
                    // card and the button.
                    T(
                        text = I18nHelper.getStr1(
                            R.string.code_68a82249,
                            sign.value.total
                        ),
                        color = C96754C,
                        modifier = Modifier
                            .padding(top = 20.dp, bottom = 5.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                    // The button gets the same sign snapshot as the card, so both change together
                    // when sign.value changes.
                    FuliSignButton(sign.value)
                    Spacer(modifier = Modifier.height(28.dp))
                    // Each tile row holds two GridItem calls that split the width equally through
                    // weight(1F). The first two rows fix their height at 90dp, while the third
                    // wraps its content.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 5.5.dp)
                            .height(90.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        GridItem(
                            I18nHelper.getStr(R.string.code_68a8224a),
                            I18nHelper.getStr(R.string.code_68a8224b),
                            R.mipmap.fuli61
                        ) {
                            // Every tile opens its page with JPFuliActivity.activity as the host,
                            // so these clicks rely on that static reference pointing to the
                            // current activity.
                            FragmentHolderActivity.startFragmentInActivity(
                                JPFuliActivity.activity, PlusActiveFragment()
                            )
                        }
                        GridItem(
                            I18nHelper.getStr(R.string.code_68a8224c),
                            I18nHelper.getStr(R.string.code_68a8224d),
                            R.mipmap.fuli62
                        ) {
                            FragmentHolderActivity.startFragmentInActivity(
                                JPFuliActivity.activity,
                                NewTaskDailyFragment()
                            )
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 5.5.dp)
                            .height(90.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        GridItem(
                            I18nHelper.getStr(R.string.code_68a8224e),
                            I18nHelper.getStr(R.string.code_68a8224f),
                            R.mipmap.fuli63
                        ) {
                            FragmentHolderActivity.startFragmentInActivity(
                                JPFuliActivity.activity,
                                CommunityIntegralMallFragment()
                            )
                        }
                        GridItem(
                            I18nHelper.getStr(R.string.code_68a82250),
                            I18nHelper.getStr(R.string.code_68a82251),
                            R.mipmap.fuli64
                        ) {
                            FragmentHolderActivity.startFragmentInActivity(
                                JPFuliActivity.activity,
                                NewTaskRookieFragment()
                            )
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 5.5.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        GridItem(
                            I18nHelper.getStr(R.string.code_68a82252),
                            I18nHelper.getStr(R.string.code_68a82253),
                            R.mipmap.fuli65
                        ) {
                            // This tile opens a fixed web page in BrowserActivity instead of a
                            // fragment.
                            BrowserActivity.newInstance(
                                JPFuliActivity.activity,
                                "https://mobapp.portal.example/#/save_coupon"
                            )
                        }
                        GridItem(
                            I18nHelper.getStr(R.string.code_68a82254),
                            I18nHelper.getStr(R.string.code_68a82255),
                            R.mipmap.fuli66
                        ) {
                            // GameWelfareFragment is created through its newInstance factory with
                            // argument 0.
                            FragmentHolderActivity.startFragmentInActivity(
                                JPFuliActivity.activity, GameWelfareFragment.newInstance(0)
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.size(12.dp))
            // Activity cards are emitted directly in the scrolling Column, so every loaded item is
            // composed at once rather than lazily. The column grows as pages are appended.
            list.forEach { vo -> FuliItem(vo) }
            // This footer text is shown after the cards whether or not more pages remain.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 40.dp),
                contentAlignment = Alignment.Center
            ) {
                T(
                    text = I18nHelper.getStr(R.string.code_68a82256),
                    color = C949595
                )
            }
            // This runs vm.more() when the branch enters composition, and again each time a page
            // arrives and changes the list size, until a short page turns noMore true.
            if (list.size >= FuliViewModel.PAGE && !noMore.value) LaunchedEffect(list.size, block = { vm.more() })
        }
        // The bar's white background takes its alpha from headerAlpha. At the top of the page only
        // the back icon and the title show over the banner.
        Box(
            modifier = Modifier
                .background(color = Color(255, 255, 255, headerAlpha.intValue))
                .height(48.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.mipmap.back_black),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .click { JPFuliActivity.activity?.finish() }
                    .padding(16.dp))
            T(
                text = I18nHelper.getStr(R.string.code_68a82257),
                17.0f,
                C1A, Modifier.align(Alignment.Center), true
            )
        }
    }
    // Keyed on the scroll offset, so the block reruns on every scroll change and copies the offset
    // into headerAlpha, capped at 255. At 120 px the alpha is 120; at 400 px it stays 255 and the
    // bar is opaque. onDispose is empty because there is nothing to undo.
    DisposableEffect(state.value) {
        println(state.value)
        if (state.value > 255) headerAlpha.intValue = 255 else headerAlpha.intValue = state.value
        onDispose {}
    }
    // The Unit key makes vm.init run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit, block = { vm.init() })
}

/**
 * Draws the sign card from the sign snapshot passed by the caller and from the live day list. It
 * also composes the rule dialog, so that dialog can appear whenever the card is on screen.
 */
@Composable
fun FuliSignItem(sign: FuliSignVo, signList: SnapshotStateList<FuliSignDayVo>) {
    val vm: FuliViewModel = viewModel<FuliViewModel>()
    FuliSignRuleDialog()
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .fillMaxWidth()
            .height(182.dp)
            .advancedShadow(ABEFE0, 1.0f, 15.dp, 7.dp, 2.dp)
            .background(
                brush = Brush.verticalGradient(listOf(FFF3CF, white)),
                shape = RCS15
            )
    ) {
        // Four constraint references: the title sits at the card's top-start, the rule icon at the
        // title's end, the subtitle below the title, and the day strip below the subtitle.
        val (title, ruleIcon, sub, days) = createRefs()
        T(
            I18nHelper.getStr(R.string.code_68a82258),
            18.0f,
            C6A3F1D,
            Modifier.constrainAs(title) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            },
            true
        )
        Image(
            painter = painterResource(id = R.drawable.fuli_question),
            contentDescription = null,
            modifier = Modifier
                .constrainAs(ruleIcon) {
                    top.linkTo(title.top)
                    bottom.linkTo(title.bottom)
                    start.linkTo(title.end)
                }
                .click {
                    // Setting this shared flag makes FuliSignRuleDialog, composed at the top of
                    // this function, show its dialog, because it reads the same vm.ruleDlg holder.
                    vm.ruleDlg.value = true
                }
                .size(28.dp)
                .padding(6.dp))
        // Builds one text from two resource strings, each followed by a number styled in FC7300
        // and then the literal 天. continueDays comes first, then totalDays.
        Text(
            text = buildAnnotatedString {
                append(I18nHelper.getStr(R.string.code_68a82259))
                withStyle(style = SpanStyle(color = FC7300, fontSize = 12.sp)) {
                    append(sign.continueDays.toString())
                }
                append("天")
                append(I18nHelper.getStr(R.string.code_68a8225b))
                withStyle(style = SpanStyle(color = FC7300, fontSize = 12.sp)) {
                    append(sign.totalDays.toString())
                }
                append("天")
            },
            modifier = Modifier.constrainAs(sub) {
                top.linkTo(title.bottom)
                start.linkTo(title.start)
            },
            color = C6A3F1D,
            fontSize = 12.sp,
            lineHeight = 12.sp
        )
        // The day strip scrolls horizontally with its own fresh scroll state, independent of the
        // page scroll.
        Row(
            modifier = Modifier
                .horizontalScroll(state = rememberScrollState())
                .constrainAs(days) {
                    top.linkTo(sub.bottom)
                    start.linkTo(sub.start)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each day's type picks its tile: 1 draws FuliSignMissItem, 2 draws FuliSignOrItem and
            // 3 draws FuliSignTodayItem. Any other value draws nothing and leaves no gap.
            signList.forEach { vo ->
                when (vo.type) {
                    1 -> FuliSignMissItem(vo)

                    2 -> FuliSignOrItem(vo)

                    3 -> FuliSignTodayItem(vo)
                }
            }
        }
    }
}

/**
 * Composes nothing while vm.ruleDlg is false. A dismiss request from the dialog sets the flag back
 * to false, which removes the dialog.
 */
@Composable
fun FuliSignRuleDialog() {
    val vm: FuliViewModel = viewModel<FuliViewModel>()
    val ruleDlg = remember { vm.ruleDlg }
    if (ruleDlg.value) {
        Dialog(onDismissRequest = { ruleDlg.value = false }) {
            // The box has a fixed size of 250 by 180dp and scrolls vertically, so a long rule text
            // scrolls inside the dialog instead of enlarging it.
            Box(
                modifier = Modifier
                    .width(250.dp)
                    .height(180.dp)
                    .background(color = white, shape = RCS6)
                    .padding(
                        start = 16.dp,
                        top = 18.dp, end = 18.dp, bottom = 24.dp
                    )
                    .verticalScroll(rememberScrollState())
            ) {
                T(
                    I18nHelper.getStr(R.string.code_68a82260),
                    14.0f
                )
            }
        }
    }
}

/**
 * Draws a day of type 1: the date, a fixed icon and a fixed label, all in B7 where text, with no
 * reward shown.
 */
@Composable
fun FuliSignMissItem(vo: FuliSignDayVo) {
    // All three day tiles share the 54 by 70dp size and the 6dp end padding, which sets the
    // spacing in the strip. Changing one tile's size without the others makes the strip uneven.
    Column(
        modifier = Modifier
            .padding(end = 6.dp)
            .background(color = CF4, shape = RCS7)
            .border(width = 1.dp, color = CE, shape = RCS7)
            .width(54.dp)
            .height(70.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        T("${vo.date}", 12.0f, B7)
        Image(
            painter = painterResource(id = R.mipmap.fuli_sign_no),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp, bottom = 2.dp)
                .size(24.dp)
        )
        T(
            I18nHelper.getStr(R.string.code_68a82261),
            11.0f,
            B7
        )
    }
}

/**
 * Draws a day of type 2. Its icon follows the day's own isSign flag, and its label formats
 * vo.reward into a resource string.
 */
@Composable
fun FuliSignOrItem(vo: FuliSignDayVo) {
    val isSign = vo.isSign
    Column(
        modifier = Modifier
            .padding(end = 6.dp)
            .background(color = CF4, shape = RCS7)
            .border(width = 1.dp, color = CE, shape = RCS7)
            .width(54.dp)
            .height(70.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        T("${vo.date}", 12.0f, C6A3F1D)
        Image(
            painter = painterResource(id = if (isSign) R.mipmap.fuli_sign_yes else R.mipmap.fuli_sign),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp, bottom = 2.dp)
                .size(24.dp)
        )
        T(
            I18nHelper.getStr1(
                R.string.code_68a82262,
                vo.reward
            ), 11.0f,
            FC7300
        )
    }
}

/**
 * Draws a day of type 3 on an orange gradient. The date is replaced by the fixed text 今天, and the
 * icon follows the shared sign.value.isTodaySign rather than vo.isSign, so it reflects the view
 * model's sign state.
 */
@Composable
fun FuliSignTodayItem(vo: FuliSignDayVo) {
    val vm: FuliViewModel = viewModel<FuliViewModel>()
    val sign = remember { vm.sign }
    val isSign = sign.value.isTodaySign
    Column(
        modifier = Modifier
            .padding(end = 6.dp)
            .background(
                brush = Brush.linearGradient(listOf(FF8129, FFB93D)),
                shape = RCS7
            )
            .border(width = 1.dp, color = FCF0D4, shape = RCS7)
            .width(54.dp)
            .height(70.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        T("今天", 12.0f, white)
        Image(
            painter = painterResource(id = if (isSign) R.mipmap.fuli_sign_yes else R.mipmap.fuli_sign),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp, bottom = 2.dp)
                .size(24.dp)
        )
        T(
            I18nHelper.getStr1(
                R.string.code_68a82262,
                vo.reward
            ), 11.0f,
            white
        )
    }
}

/**
 * Shows a label chosen by isTodaySign. The negated flag is passed as the first argument of click,
 * and the click handler calls vm.actionSign.
 */
@Composable
fun FuliSignButton(sign: FuliSignVo) {
    val vm: FuliViewModel = viewModel<FuliViewModel>()
    Box(
        modifier = Modifier
            .padding(horizontal = 22.dp)
            .fillMaxWidth()
            .height(52.dp)
            .background(
                brush = Brush.verticalGradient(listOf(FF9B55, FC7951)),
                shape = RCS
            ).click(!sign.isTodaySign) {
                vm.actionSign()
            },
        contentAlignment = Alignment.Center
    ) {
        T(
            I18nHelper.getStr(
                if (sign.isTodaySign) R.string.code_68a82265 else R.string.code_68a82266
            ), 21.0f,
            white,
            Modifier,
            true
        )
    }
}

/**
 * Declared on RowScope so that weight(1F) is available; it can therefore only be called inside a
 * Row.
 */
@Composable
fun RowScope.GridItem(
    title: String,
    des: String,
    icon: Int,
    click: () -> Unit
) {
    // Modifier order matters here. The padding comes before the shadow, background and click, so
    // all three are inset 6dp on each side, and the gap between tiles is neither painted nor
    // clickable.
    ConstraintLayout(
        modifier = Modifier
            .weight(1F)
            .padding(horizontal = 6.dp, vertical = 0.dp)
            .advancedShadow(ABEFE0, 0.62f, 10.dp, 10.dp, 1.dp)
            .background(
                brush = Brush.horizontalGradient(listOf(FFF7DF, white)),
                shape = RCS10
            )
            .height(88.dp)
            .click { click() }
    ) {
        val (titleRef, desRef, imageRef) = createRefs()
        T(
            title, 16.0f,
            C6A3F1D,
            Modifier.constrainAs(titleRef) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            },
            true
        )
        T(
            text = des,
            color = C6A3F1D,
            modifier = Modifier.constrainAs(desRef) {
                top.linkTo(titleRef.bottom)
                start.linkTo(titleRef.start)
            }
        )
        // The icon is pinned to the tile's bottom-end corner and uses the title as its content
        // description.
        Image(
            painter = painterResource(id = icon),
            contentDescription = title,
            modifier = Modifier.constrainAs(imageRef) {
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
            },
        )
    }
}

/**
 * Renders one activity card: the picture loaded by Glide from vo.pic, then the title and a
 * publish-time line.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun FuliItem(vo: ActivityInfoListVo.DataBean) {
    Column(
        modifier = Modifier
            .padding(horizontal = 15.dp, vertical = 8.dp)
            .fillMaxWidth()
            .advancedShadow(Color(0xFFF0F0F0), 1.0f, 12.dp, 8.dp, 2.dp)
            .background(
                color = white,
                shape = RCS12
            )
            .wrapContentHeight()
            .click(vo.url.isNotEmpty()) {
                // vo.url.isNotEmpty() is passed as the first argument of click, and the handler
                // opens vo.url in BrowserActivity.
                BrowserActivity.newInstance(JPFuliActivity.activity, vo.url)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the top corners are clipped, at 12dp, so the picture's top edge is rounded while
        // its bottom meets the text block squarely. Crop fills the full width.
        GlideImage(
            model = vo.pic,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null title is shown as an empty string.
            T(
                vo.title ?: "", 16.0f, C1A,
                Modifier,
                true,
                true
            )

            // fabutime is read as a number of seconds and multiplied by 1000 before parseTime
            // formats it as yyyy-MM-dd; for example, "120" becomes 120000 ms. A null or
            // non-numeric value falls back to 0, which formats the time at 0 ms. The prefix is a
            // fixed literal, not a resource string.
            T(
                text = "发布时间:" + (1000L * (vo.fabutime?.toLongOrNull() ?: 0L)).parseTime("yyyy-MM-dd"),
                color = C949595,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}
