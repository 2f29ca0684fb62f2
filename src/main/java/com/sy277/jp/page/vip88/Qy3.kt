/*
 * Builds the privileges card for a membership page in Jetpack Compose, plus a gradient button used
 * elsewhere. Qy3 draws a white shadowed card with a heading and three rows of PrivilegeItem cells,
 * two cells per row. The sixth cell depends on AppModel.isCN(). Each cell turns its string
 * resource ids into text through I18nHelper.getStr while it is being composed. Vip88Button stands
 * apart from the card and hands taps to the lambda its caller passes in.
 */
package com.sy277.jp.page.vip88

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sy277.app.R
import com.sy277.app1.AppModel
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C2
import com.sy277.jp.C8
import com.sy277.jp.RCS
import com.sy277.jp.RCS12
import com.sy277.jp.black1
import com.sy277.jp.white
import com.sy277.v31.click

/**
 * Takes no parameters, so the card changes only when the result of AppModel.isCN() changes.
 */
@Composable
fun Qy3() {
    // The order of modifiers matters here. The outer paddings come before shadow and background,
    // so the card sits 12dp in from each side and 18dp down. The last padding(16.dp) comes after
    // background, so it spaces the content 16dp inside the white area. Moving it earlier would
    // push the shadow out to the screen edges.
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(top = 18.dp)
            .fillMaxWidth()
            .shadow(
                elevation = 4.dp,
                shape = RCS12,
                spotColor = Color(0x299A5E21)
            )
            .background(white, RCS12)
            .padding(16.dp)
            .wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading text is looked up by resource id when composed, so it follows I18nHelper's
        // current language.
        T(I18nHelper.getStr(R.string.vip88page3), 15.5f, C2, Modifier, true)
        Spacer(modifier = Modifier.height(16.dp))
        // spacedBy(12.dp) puts 12dp only between the three rows, not above the first or below the
        // last.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each cell has weight(1f) in a fillMaxWidth row, so the two cells split the width
            // evenly whatever their text length. For example, a 300dp row gives each cell 150dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                PrivilegeItem(
                    R.mipmap.vip88_1,
                    R.string.vip88_11,
                    R.string.vip88_12,
                    Modifier.weight(1f)
                )
                PrivilegeItem(
                    icon = R.mipmap.vip88_2,
                    title = R.string.vip88_21,
                    subtitle = R.string.vip88_22,
                    modifier = Modifier.weight(1f)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                PrivilegeItem(
                    icon = R.mipmap.vip88_3,
                    title = R.string.vip88_31,
                    subtitle = R.string.vip88_32,
                    modifier = Modifier.weight(1f)
                )
                PrivilegeItem(
                    icon = R.mipmap.vip88_4,
                    title = R.string.vip88_41,
                    subtitle = R.string.vip88_42,
                    modifier = Modifier.weight(1f)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                PrivilegeItem(
                    icon = R.mipmap.vip88_5,
                    title = R.string.vip88_51,
                    subtitle = R.string.vip88_52,
                    modifier = Modifier.weight(1f)
                )
                // On the isCN branch, an empty Box with the same weight fills the second slot.
                // This keeps the fifth item at half width. Without it, the one weighted cell would
                // take the whole row.
                if (AppModel.isCN()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(10.dp)
                    )
                } else {
                    PrivilegeItem(
                        icon = R.mipmap.vip88_6,
                        title = R.string.vip88_61,
                        subtitle = R.string.vip88_62,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
        // This adds to the 16dp inner padding, so the card ends 28dp below the last row, against
        // 16dp above the heading.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/**
 * icon is a drawable resource id, and title and subtitle are string resource ids. height(48.dp) is
 * added after the caller's modifier, so every cell is as tall as its 48dp icon.
 */
@Composable
fun PrivilegeItem(icon: Int, title: Int, subtitle: Int, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title and subtitle stack in a column that the Row centers vertically within the
            // 48dp height.
            T(
                I18nHelper.getStr(title),
                12.5f,
                black1,
                Modifier,
                true
            )
            Spacer(modifier = Modifier.size(1.dp))
            T(
                I18nHelper.getStr(subtitle), 10.5f, C8
            )
        }
    }
}

/**
 * Sizing comes only from the modifier passed in. Without a size the Box wraps the text, so the
 * gradient covers just the label's area. fontSize is a plain Float and is turned into sp at the
 * Text.
 */
@Composable
fun Vip88Button(
    modifier: Modifier,
    txt: String,
    fontSize: Float,
    color: Color,
    fontWeight: FontWeight,
    click: () -> Unit
) {
    // The horizontal gradient is drawn in the RCS shape under the tap handler, so the whole
    // coloured area takes taps and runs click.
    Box(
        modifier = modifier
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color(0xFFFEE5A2),
                        Color(0xFFFEA64C),
                    )
                ), RCS
            )
            .click { click() },
        contentAlignment = Alignment.Center
    ) {
        Text(text = txt, color = color, fontSize = fontSize.sp, fontWeight = fontWeight)
    }
}
