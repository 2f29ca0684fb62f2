/*
 * Renders a rounded, shadowed white card for a VIP membership page from a Vip88Data value,
 * arranged with ConstraintLayout. Top to bottom it shows a localized title, a subtitle with
 * data.totalCount highlighted, an inner grey card with a price line and a grid of icon images, and
 * a tips row with a details link. All text comes from I18nHelper.getStr. The only outside state is
 * the Vip88VM from viewModel(), which receives OnDetailClick when the details link is tapped.
 */
package com.sy277.jp.page.vip88

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R
import com.sy277.app2.jp.compounent.Space
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.Black
import com.sy277.jp.C2
import com.sy277.jp.C8
import com.sy277.jp.RCS12
import com.sy277.jp.White
import com.sy277.v31.click

/**
 * The opt-in is required because GlideImage belongs to Glide's experimental Compose API.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun Qy1(data: Vip88Data) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions reuse one VM instead of creating a new one.
    val vm: Vip88VM = viewModel()

    // The shadow and the background use the same RCS12 shape, so the shadow outline follows the
    // rounded white fill.
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .shadow(4.dp, RCS12, spotColor = Color(0x299A5E21))
            .background(White, RCS12)
            .wrapContentSize(),
    ) {

        // All six references come from one createRefs call. The title and the inner card point at
        // each other (content, pageTips), which works because ConstraintLayout solves all
        // constraints together rather than in declaration order.
        val (pageTitle, pageDesc, content, priceCard, iconRow, pageTips) = createRefs()

        T(
            I18nHelper.getStr(R.string.vip88page),
            15.5f,
            C2,
            Modifier
                .constrainAs(pageTitle) { titleConstraint(content) },
            true
        )


        // The subtitle has three parts: a prefix, the orange count with its unit, and a suffix.
        // The inner SpanStyle overrides only color, size and weight, so the other runs keep C8 at
        // 11.5sp.
        Text(
            modifier = Modifier
                .constrainAs(pageDesc) { subtitleConstraint(pageTitle) },
            text = buildAnnotatedString {
                append(I18nHelper.getStr(R.string.yiyou))
                withStyle(
                    SpanStyle(
                        color = Color(0xFFF05512),
                        fontSize =11.5.sp,
                        fontWeight = FontWeight.W500,
                    )
                ) {
                    // totalCount is appended as given, with no number formatting.
                    append(data.totalCount)
                    append(I18nHelper.getStr(R.string.ren))
                }
                append(I18nHelper.getStr(R.string.kaitong))
            },
            color = C8,
            fontSize = 11.5.sp
        )

        // The fixed 310dp width is the space the icon rows below divide among their boxes.
        Column(
            modifier = Modifier
                .width(310.dp)
                .shadow(8.dp, RCS12, spotColor = Color(0x299A5E21))
                .background(Color(0xFFF9F9F9), RCS12)
                .wrapContentHeight()
                .constrainAs(content) { cardConstraint(pageTitle, pageTips) },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            12.Space()

            // The highlight bar runs from 60% to 90% of the text's height. For a 40px-tall line it
            // starts at 24px and is 12px tall. Because it is drawn behind, the glyphs stay on top.
            Text(
                modifier = Modifier
                    .drawBehind {
                        // 价格文字下方的高亮条
                        drawRect(
                            color = Color(0x33E32C2C),
                            topLeft = Offset(0f, size.height * 0.6f),
                            size = Size(size.width, size.height * 0.3f)
                        )
                    },
                text = buildAnnotatedString {
                    append(I18nHelper.getStr(R.string.lisheng))
                    withStyle(
                        SpanStyle(
                            color = Color(0xFFE32C2C),
                            fontSize = 23.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    ) {
                        // The price is read from no1 and the rate from no2, so the two highlighted
                        // numbers come from different entries of yearvipdata.
                        append(data.yearvipdata.no1.price)
                        append(I18nHelper.getStr(R.string.yuan))
                    }
                    append(", ")
                    append(I18nHelper.getStr(R.string.vip88page22))
                    withStyle(
                        SpanStyle(
                            color = Color(0xFFE32C2C),
                            fontSize = 23.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    ) {
                        append(data.yearvipdata.no2.rate)
                    }
                    append(I18nHelper.getStr(R.string.fulibi))
                },
                color = Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.W500
            )

            //图标列表容器
            for (row in data.yearvipdata.no1.pages) {

                // Each element of no1.pages becomes one Row, and every row, including the first,
                // is preceded by this 10.Space() call.
                10.Space()
                //每行图标容器
                Row(
                    modifier = Modifier.wrapContentSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    //每张图片容器
                    row.forEach { icon ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .wrapContentHeight(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Each entry gets a Box with weight 1f, so boxes in a row share its
                            // width equally. An empty string still keeps its Box and slot; only
                            // the image is skipped, so later icons stay in their columns.
                            if (icon.isNotEmpty()) {
                                // Padding comes before width, so each image is 76dp wide inside an
                                // 88dp footprint. FillWidth scales the picture to that width and
                                // lets its height follow the aspect ratio.
                                GlideImage(
                                    model = icon, contentDescription = null,
                                    modifier = Modifier
                                        .padding(horizontal = 6.dp)
                                        .width(76.dp),
                                    contentScale = ContentScale.FillWidth,
                                )
                            }
                        }
                    }
                }
            }

            // This trails the last icon row, or follows the price line when pages is empty.
            12.Space()
        }

        Row(
            modifier = Modifier
                .constrainAs(pageTips) { rowConstraint(content) }
                .wrapContentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Plain tip text in C8 is followed directly by the orange link in the same row.
            T(
                I18nHelper.getStr(R.string.vip88_t1),
                11.5f,
                C8
            )

            // The link appends a ">" to the localized label. Tapping it sends OnDetailClick to vm,
            // the only event this composable dispatches.
            T(
                "${I18nHelper.getStr(R.string.liaojiexiangqing)}>",
                11.5f,
                Color(0xFFF05512),
                Modifier
                    .click { vm.onClick(Vip88VM.Vip88Event.OnDetailClick) }
            )
        }
    }

}
