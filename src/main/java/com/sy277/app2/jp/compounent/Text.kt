/*
 * Compose Material Text wrappers that fix a font weight per function and route every call through
 * TW, which builds the underlying Text. Each weighted wrapper comes in two forms: the plain one
 * defaults to one line cut with an ellipsis, and the m form defaults to 10000 lines clipped. T
 * picks its weight and line limit from two flags, and Tm is the only wrapper that also forwards
 * text alignment. No state is shared between calls.
 */
package com.sy277.app2.jp.compounent

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.sy277.jp.C2
import com.sy277.jp.C3

@Composable
fun TW(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.Normal,//字体风格，默认普通
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    align: TextAlign = TextAlign.Justify
) {
    // Line height is font size plus lineSpace, both in sp. For example, size 14 and lineSpace 4
    // give a lineHeight of 18.sp. The default lineSpace of 0 makes line height equal to the font
    // size, so lines sit tight. lines becomes maxLines, and overflow only shows once that limit or
    // the layout bounds cut the text.
    Text(
        text = txt,
        modifier = modifier,
        color = color,
        fontSize = size.sp,
        fontWeight = weight,
        textAlign = align,
        lineHeight = (size + lineSpace).sp,
        overflow = overflow,
        maxLines = lines,//获取的行数
    )
}

@Composable
fun T1(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // Arguments are passed by position, so they must follow TW's parameter order, with the weight
    // in the fifth slot. align is not passed, so text from this wrapper is always Justify.
    TW(txt, size, color, modifier, FontWeight.W100, lineSpace, lines, overflow)
}

/**
 * This differs from T1 only in its defaults: 10000 lines with Clip, for text meant to wrap across
 * many lines.
 */
@Composable
fun T1m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W100, lineSpace, lines, overflow)
}

@Composable
fun T2(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // The same forwarding as T1 but with W200. Alignment again falls back to TW's Justify.
    TW(txt, size, color, modifier, FontWeight.W200, lineSpace, lines, overflow)
}

@Composable
fun T2m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W200, lineSpace, lines, overflow)
}

@Composable
fun T3(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // W300 variant; single line with ellipsis unless the caller overrides lines or overflow.
    TW(txt, size, color, modifier, FontWeight.W300, lineSpace, lines, overflow)
}

@Composable
fun T3m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W300, lineSpace, lines, overflow)
}

@Composable
fun T5(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // W500 variant. W400 is not in this numbered series; T and Tm supply it.
    TW(txt, size, color, modifier, FontWeight.W500, lineSpace, lines, overflow)
}

@Composable
fun T5m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W500, lineSpace, lines, overflow)
}

@Composable
fun T6(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // W600 variant, forwarded positionally like the others.
    TW(txt, size, color, modifier, FontWeight.W600, lineSpace, lines, overflow)
}

@Composable
fun T6m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W600, lineSpace, lines, overflow)
}

@Composable
fun TB(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // W700 is the same weight as FontWeight.Bold, so this matches T called with isBold set to
    // true, apart from color, lineSpace and line defaults.
    TW(txt, size, color, modifier, FontWeight.W700, lineSpace, lines, overflow)
}

@Composable
fun TBm(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W700, lineSpace, lines, overflow)
}

@Composable
fun T8(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // W800 variant.
    TW(txt, size, color, modifier, FontWeight.W800, lineSpace, lines, overflow)
}

@Composable
fun T8m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W800, lineSpace, lines, overflow)
}

@Composable
fun T9(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 1,
    overflow: TextOverflow = TextOverflow.Ellipsis
) {
    // W900, the heaviest weight used here.
    TW(txt, size, color, modifier, FontWeight.W900, lineSpace, lines, overflow)
}

@Composable
fun T9m(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip
) {
    TW(txt, size, color, modifier, FontWeight.W900, lineSpace, lines, overflow)
}

@Composable
fun T(
    text: String,
    size: Float = 12f,//默认字体大小
    color: Color = C2,//默认字体颜色
    modifier: Modifier = Modifier,
    isBold: Boolean = false,
    singleLine: Boolean = false
) {
    // Only two weights are possible here: Bold when isBold is set, otherwise W400.
    val weight = if (isBold) FontWeight.Bold else FontWeight.W400
    // When singleLine is false, lines is Int.MAX_VALUE, so text is effectively unlimited. Unlike
    // the m variants, it is not capped at 10000.
    val lines = if (singleLine) 1 else Int.MAX_VALUE
    // lineSpace is fixed at 1, so the default size of 12 gives a line height of 13.sp. Overflow is
    // always Ellipsis, and C2 rather than C3 is the default color.
    TW(
        txt = text,
        size = size,
        weight = weight,
        color = color,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        lines = lines,
        lineSpace = 1
    )
}

@Composable
fun Tm(
    txt: String,//文本内容
    size: Float = 12f,//默认字体大小
    color: Color = C3,//默认字体颜色
    modifier: Modifier = Modifier,
    lineSpace: Int = 0,//行间距
    lines: Int = 10000,
    overflow: TextOverflow = TextOverflow.Clip,
    align: TextAlign = TextAlign.Justify
) {
    // The only wrapper passing align through, so callers needing non-justified W400 text must use
    // this.
    TW(
        txt, size, color, modifier, FontWeight.W400, lineSpace, lines, overflow, align
    )
}
