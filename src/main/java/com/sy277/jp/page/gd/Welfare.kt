/*
 * Renders a game's welfare summary card: a pink rounded panel split by two dashed lines into three
 * columns (a 648 coupon with its claim button, the coupon total, and the card count), plus an
 * optional bottom strip of links. GDWelfare reads all its data from DetailFuliVo. The only values
 * it derives are the filtered 648 coupon list and whether that list's first entry can be claimed.
 * Claiming is passed back through onClaim rather than done here, and VerticalDashedLine draws the
 * two dividers that anchor each column horizontally.
 */
package com.sy277.jp.page.gd

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.os.bundleOf
import com.sy277.app.R
import com.sy277.app1.model.game.DetailFuliVo
import com.sy277.app1.model.main.recommend.CouponInfoVo
import com.sy277.app2.jp.compounent.Space
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.black1
import com.sy277.jp.c9
import com.sy277.jp.CC
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.RCS10B
import com.sy277.jp.white
import com.sy277.v31.click

/**
 * The regex accepts "648", "648." and "648.00" but rejects "6480" or "648.5", and a null amount
 * counts as no match.
 */
@Composable
fun GDWelfare(item: DetailFuliVo, onClaim: (CouponInfoVo)->Unit) {
    // Coupons with an amount of 648
    val coupons648 = item.coupons.filter { it.amount?.matches(Regex("^648(\\.0*)?$")) ?: false }
    // Only the first matching coupon is checked, and its status must equal 1. If that first coupon
    // has another status, the button stays disabled even when a later match has status 1.
    val canClaim648 = coupons648.isNotEmpty() && coupons648[0].status == 1
    // The context is read during composition so the click lambdas in the bottom strip can start
    // activities later.
    val ctx = LocalContext.current

    // Modifier order matters here. White fills the whole outer area, padding included, and height
    // then sizes the inner panel. With the strip shown, the panel is 108dp and the outer box is
    // 108 + 13 = 121dp. The extra 30dp over the 78dp layout matches the strip's height.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .background(white)
            .padding(bottom = 13.dp)
            .padding(horizontal = 12.dp)
            .height(if (item.fuLiBiEnable || item.dot1Coupon) 108.dp else 78.dp)
            .background(Color(0xFFFFF7F6), RCS10)
    ) {
        // bottomStrip is only attached when the strip is shown; the other refs are always placed.
        val (bottomStrip, centerAnchor, leftDivider, rightDivider, amount648, claimButton,
            couponTotal, couponLabel, cardCount, cardLabel) = createRefs()

        // A bias of 1/3 on this divider and 2/3 on the next splits the panel into three roughly
        // equal columns. The column contents link to these dividers' edges.
        VerticalDashedLine(
            modifier = Modifier
                .height(55.dp)
                .constrainAs(leftDivider) {
                    centerVerticallyTo(parent)
                    centerHorizontallyTo(parent, 1f / 3)
                },
            color = Color(0xFFB2C3EF)
        )
        VerticalDashedLine(
            modifier = Modifier
                .height(55.dp)
                .constrainAs(rightDivider) {
                    centerVerticallyTo(parent)
                    centerHorizontallyTo(parent, 2f / 3)
                },
            color = Color(0xFFB2C3EF)
        )

        // This 1dp box marks the panel's centre. In each column the value text sits above it
        // (bottom to its top) and the label sits below it (top to its bottom), so each pair stacks
        // around the midline.
        Box(modifier = Modifier
            .size(1.dp)
            .constrainAs(centerAnchor) {
                centerTo(parent)
            }
        )

        Text(
             text = buildAnnotatedString {
                withStyle(style = SpanStyle(fontSize = 14.5.sp, color = Color(0xFFF0205B), fontWeight = FontWeight.W600)){
                    append("¥")
                }
                withStyle(style = SpanStyle(fontSize = 21.sp, color = Color(0xFFF0205B), fontWeight = FontWeight.W600)){
                    append("648")
                }
            },
            modifier = Modifier.constrainAs(amount648) {
                start.linkTo(parent.start)
                end.linkTo(leftDivider.start)
                bottom.linkTo(centerAnchor.top)
            }
        )

        // Claim button in the left column, directly under the ¥648 text.
        Box(modifier = Modifier
            .constrainAs(claimButton) {
                start.linkTo(parent.start)
                end.linkTo(leftDivider.start)
                top.linkTo(centerAnchor.bottom)
            }
            .width(66.dp)
            .height(24.dp)
            .background(color = if(canClaim648) Color(0xFFF0205B) else CC, RCS)
            .click(enabled = canClaim648) {
                if (coupons648.isNotEmpty()) {
                    onClaim(coupons648[0])
                }
            },
            contentAlignment = Alignment.Center
        ){
            // There are three label states. The first matching coupon with status 1 shows
            // R.string.lingqu. Matching coupons that are not claimable show R.string.yilingqu, and
            // no matching coupon at all shows R.string.zanwu. The grey background CC is used in
            // both non-claimable cases.
            if (canClaim648) {
                T(I18nHelper.getStr(R.string.lingqu), 11.5f, white)
            } else {
                if (coupons648.isNotEmpty()) {
                    T(I18nHelper.getStr(R.string.yilingqu), 11.5f, white)
                } else {
                    T(I18nHelper.getStr(R.string.zanwu), 11.5f, white)
                }
            }
        }

        // item.couponTotal is appended as given, with no formatting.
        Text(
            text = buildAnnotatedString {
                withStyle(style = SpanStyle(fontSize = 14.5.sp, color = black1, fontWeight = FontWeight.W600)){
                    append("¥")
                }
                withStyle(style = SpanStyle(fontSize = 21.sp, color = black1, fontWeight = FontWeight.W600)){
                    append(item.couponTotal)
                }
            },
            modifier = Modifier.constrainAs(couponTotal) {
                start.linkTo(leftDivider.end)
                end.linkTo(rightDivider.start)
                bottom.linkTo(centerAnchor.top)
            }
        )

        Row(modifier = Modifier
            .wrapContentSize()
            .constrainAs(couponLabel) {
                start.linkTo(leftDivider.end)
                end.linkTo(rightDivider.start)
                top.linkTo(centerAnchor.bottom)
            },
            ) {
            Image(painter = painterResource(id = R.mipmap.gd_djq1),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.width(16.dp)
            )
            Space(width = 3)
            T(I18nHelper.getStr(R.string.daijinquan), 12.5f, c9)
        }

        // Tap area spanning the middle column between the dashed lines, from the top of leftDivider
        // to the bottom of rightDivider.
        Box(modifier = Modifier
            .constrainAs(createRef()) {
                start.linkTo(leftDivider.end)
                end.linkTo(rightDivider.start)
                top.linkTo(leftDivider.top)
                bottom.linkTo(rightDivider.bottom)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }
            .click {

            }
        )

        // Shows how many entries item.cards holds, so an empty list displays "0".
        Text(
            text = buildAnnotatedString {
                withStyle(style = SpanStyle(fontSize = 21.sp, color = black1, fontWeight = FontWeight.W600)){
                    append(item.cards.size.toString())
                }
            },
            modifier = Modifier.constrainAs(cardCount) {
                start.linkTo(rightDivider.end)
                end.linkTo(parent.end)
                bottom.linkTo(centerAnchor.top)
            }
        )


        Row(modifier = Modifier
            .wrapContentSize()
            .constrainAs(cardLabel) {
                start.linkTo(rightDivider.end)
                end.linkTo(parent.end)
                top.linkTo(centerAnchor.bottom)
            },
            ) {
            Image(painter = painterResource(id = R.mipmap.gd_card1),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.width(16.dp)
            )
            Space(width = 3)
            T(I18nHelper.getStr(R.string.libao), 12.5f, c9)
        }

        // Same tap area for the right column, between rightDivider and the card's end.
        Box(modifier = Modifier
            .constrainAs(createRef()) {
                start.linkTo(rightDivider.end)
                end.linkTo(parent.end)
                top.linkTo(leftDivider.top)
                bottom.linkTo(rightDivider.bottom)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }
            .click {

            }
        )

        // The same condition sets the panel height above, so the strip only appears when the 30dp
        // of room for it exists. Both links can show at once, each checked on its own flag.
        if (item.fuLiBiEnable || item.dot1Coupon) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(30.dp)
                .background(Color(0xFFFFEFED), RCS10B)
                .constrainAs(bottomStrip) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                }, verticalAlignment = Alignment.CenterVertically) {
                Space(width = 12)
                T(I18nHelper.getStr(R.string.hex_68a81ec7), 11.5f, black1)
                if (item.fuLiBiEnable) {
                    Row(modifier = Modifier
                        .wrapContentSize()
                        .click {
                            // Opens WelfareDetailActivity with no extras.
                            ctx.startActivity<WelfareDetailActivity>()
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Space(6)
                        Image(painter = painterResource(id = R.mipmap.gd_flb1), contentDescription = null, modifier = Modifier.size(15.dp))
                        Space(width = 2)
                        T(I18nHelper.getStr(R.string.code_68a8218d), 11.5f, Color(0xFFF16D49))
                        T(">", 11.5f, Color(0xFFF16D49))
                    }
                }

                if (item.dot1Coupon) {
                    Row(modifier = Modifier
                        .wrapContentSize()
                        .click {
                            // Passes "type" = 1 in the bundle to CouponsActivity.
                            ctx.startActivity<CouponsActivity>(bundleOf("type" to 1))
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Space(6)
                        Image(painter = painterResource(id = R.mipmap.gd_0d1z1), contentDescription = null, modifier = Modifier.height(16.dp))
                        Space(width = 2)
                        T(I18nHelper.getStr(R.string.code_68a8218b), 11.5f, Color(0xFFF16D49))
                        T(">", 11.5f, Color(0xFFF16D49))
                    }
                }
            }
        }
    }
}


/**
 * The Canvas width is forced to the thickness, so callers only need to set a height. With the
 * defaults, each dash period is 8 + 4 = 12dp. A 55dp line therefore gets four full dashes (48dp)
 * and a shorter 7dp fifth dash.
 */
@Composable
fun VerticalDashedLine(
    modifier: Modifier = Modifier,
    color: Color = Color.Gray,
    thickness: Dp = 1.dp,
    dashLength: Dp = 8.dp,
    gapLength: Dp = 4.dp
) {
    Canvas(modifier = modifier.width(thickness)) {
        // The line runs along x = 0 from the top to the full canvas height. Both the dash and gap
        // lengths are converted to pixels at draw time, so they follow screen density.
        drawLine(
            color = color,
            start = Offset(0f, 0f),
            end = Offset(0f, size.height),
            strokeWidth = thickness.toPx(),
            pathEffect = PathEffect.dashPathEffect(
                floatArrayOf(dashLength.toPx(), gapLength.toPx())
            )
        )
    }
}
