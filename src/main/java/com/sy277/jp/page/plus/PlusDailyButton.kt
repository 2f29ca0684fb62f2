/*
 * Draws two kinds of daily-benefit tiles with Jetpack Compose. PlusDailyButton tiles sit in a Row
 * and share one MutableIntState with their siblings. Tapping an unselected tile writes its index
 * into that state, and every tile reading it recomposes, so the tile whose index matches gets the
 * border. PlusDailyClaimButton is a separate tile whose claim action depends on hasGet. Amount
 * labels are built as styled spans, and getBenefitsStr turns a multiplier into the bold amount.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sy277.app.R
import com.sy277.app2.utils.I18nHelper
import com.sy277.app2.jp.compounent.T
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.white
import com.sy277.v31.click

import java.util.Locale

/**
 * icon is a drawable resource id. index has two jobs: it is compared with select to pick the
 * selected tile, and it chooses what the tile shows. Index 1 can carry a multiplier badge and the
 * 福利币 suffix, index 3 has fixed text, and any other index shows the scaled amount with a localized
 * suffix.
 */
@Composable
fun RowScope.PlusDailyButton(icon: Int, index: Int, select: MutableIntState, multiplier: Float = 1f) {
    var tile = Modifier
        .size(100.dp)
        .background(
            Brush.verticalGradient(
                listOf(
                    white,
                    Color(0xFFFDF8F3)
                )
            ),
            RCS10
        )
    // The selected tile gets a border and no click handler, so tapping it again does nothing. Each
    // unselected tile only sets select to its own index.
    tile = if (index == select.intValue)
        tile.border(
            1.dp,
            Color(0xFFF9DDB0),
            RCS10
        )
    else
        tile.click { select.intValue = index }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = tile
    ) {
        Box(
            modifier = Modifier
                .padding(top = 4.dp)
                .height(72.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.fillMaxHeight(),
                contentScale = ContentScale.Crop
            )
            // A badge shows only when index is 1 and multiplier is exactly 1.5, 2 or 3, because
            // the when compares floats for equality. A value such as 2.5 passes the > 1 check but
            // matches no branch, so no badge is drawn. The badge is aligned to the top-right of
            // the 72dp box.
            if (index == 1) {
                if (multiplier > 1f) {
                    when (multiplier) {
                        1.5f -> Image(
                            painter = painterResource(R.mipmap.plus_m1),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )
                        2f -> Image(
                            painter = painterResource(R.mipmap.plus_m2),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )
                        3f -> Image(
                            painter = painterResource(R.mipmap.plus_m3),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.TopEnd)
                        )
                    }
                }
            }
        }
        val annotatedString = buildAnnotatedString {
            // Index 3 ignores multiplier. It puts two bold fixed "5" spans between three localized
            // strings.
            if (index == 3) {
                append(I18nHelper.getStr(R.string.code_68a8229e))
                withStyle(
                    SpanStyle(
                        color = Color(0xFFE56A4A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                ) { append("5") }
                append(I18nHelper.getStr(R.string.code_68a8229f))
                withStyle(
                    SpanStyle(
                        color = Color(0xFFE56A4A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                ) { append("5") }
                append(I18nHelper.getStr(R.string.code_68a822a0))
            } else {
                // Other indices show the scaled amount in bold. For example, multiplier 1 gives
                // "5" and multiplier 2 gives "10".
                withStyle(
                    SpanStyle(
                        color = Color(0xFFE56A4A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                ) { append(getBenefitsStr(multiplier)) }
                append(if (index == 1) "福利币" else I18nHelper.getStr(R.string.code_68a822a2))
            }
        }

        // The 11sp color and size cover the plain text segments, while the spans above override
        // their own parts to 14sp bold.
        Text(
            text = annotatedString,
            modifier = Modifier.padding(bottom = 3.dp),
            color = Color(0xFFE56A4A),
            fontSize = 11.sp
        )
    }
}

/**
 * Unlike PlusDailyButton, this tile has no selection state, so it is always bordered. It takes a
 * third of the parent's width instead of a fixed 100dp, and it is taller to fit the action label.
 */
@Composable
fun PlusDailyClaimButton(hasGet: Boolean, onClaim: () -> Unit) {
    val tile = Modifier
        .fillMaxWidth(0.33f)
        .padding(horizontal = 6.dp)
        .height(134.dp)
        .background(
            Brush.verticalGradient(
                listOf(
                    white,
                    Color(0xFFFDF8F3)
                )
            ),
            RCS10
        )
        .border(
            1.dp,
            Color(0xFFF9DDB0),
            RCS10
        )
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = tile
    ) {
        Image(
            painter = painterResource(R.mipmap.plus_d2),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 4.dp)
                .height(72.dp),
            contentScale = ContentScale.Crop
        )
        val annotatedString = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = Color(0xFFE56A4A),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("3") }
            append(I18nHelper.getStr(R.string.code_68a822a2))
        }
        Text(
            text = annotatedString,
            modifier = Modifier.padding(bottom = 3.dp),
            color = Color(0xFFE56A4A),
            fontSize = 11.sp
        )

        // The label text and the gradient switch on hasGet: gray for claimed, orange for claim
        // now. !hasGet is passed to click together with the onClaim callback.
        T(
            if (hasGet) "已领取" else "立即领取",
            12f,
            white,
            Modifier
                .background(
                    if (hasGet) {
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFFD9D9D9),
                                Color(0xFFA7A7A7),
                            )
                        )
                    } else {
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFFF6C986),
                                Color(0xFFF4B756),
                            )
                        )
                    },
                    RCS
                )
                .click(!hasGet) { onClaim() }
                .padding(horizontal = 12.dp, vertical = 5.dp)
        )
    }
}

/**
 * The base amount 5 is scaled by `multiplier`. For example, 2 gives 10, which prints "10", and 1.5
 * gives 7.5, which prints "7.5".
 */
private fun getBenefitsStr(multiplier: Float): String {
    // Multiplies in float, so 1.5 gives exactly 7.5.
    val amount = multiplier * 5
    // SIMPLIFIED_CHINESE pins the decimal separator to '.', whatever the device locale is. %.1f
    // keeps one decimal, so 0.5 gives "2.5". Whole results skip formatting and print without ".0".
    return if (isInt(amount)) amount.toInt().toString() else String.format(
        Locale.SIMPLIFIED_CHINESE,
        "%.1f",
        amount
    )
}

/**
 * The float is widened to double before % 1.0, and the remainder is zero only for whole values.
 * For example, 10f % 1.0 is 0.0, which is true, and 7.5f % 1.0 is 0.5, which is false.
 */
private fun isInt(x: Float): Boolean {
    return x % 1.0 == 0.0
}
