// Stand-in for the advancedShadow extension of the com.generic.sa library (not served here): it
// draws a blurred, rounded shadow of color behind the element, offsetY down.
package com.generic.sa.ext

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp

fun Modifier.advancedShadow(color: Color, alpha: Float, cornersRadius: Dp, shadowBlurRadius: Dp, offsetY: Dp): Modifier = drawBehind {
    val paint = Paint()
    paint.asFrameworkPaint().apply {
        this.color = color.copy(alpha = 0f).toArgb()
        setShadowLayer(shadowBlurRadius.toPx(), 0f, offsetY.toPx(), color.copy(alpha = alpha).toArgb())
    }
    drawIntoCanvas { it.drawRoundRect(0f, 0f, size.width, size.height, cornersRadius.toPx(), cornersRadius.toPx(), paint) }
}
