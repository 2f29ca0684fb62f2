/*
 * Turns a discount label into a small badge: the "zk_" prefix is dropped and 折 is appended to what
 * remains.
 */
package com.sy277.v26.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sy277.app2.jp.compounent.T
import com.sy277.jp.CFF4828
import com.sy277.jp.RCS4
import com.sy277.jp.white

/** The discount badge of a "zk_<tenths>" label: "zk_5" shows 5折. */
@Composable
fun DiscountTag(label: String) {
    // A label without "zk_" is left as it is, so "9" also reads 9折; wrapContentHeight centres the
    // text within the fixed 20 dp height.
    T(label.removePrefix("zk_") + "折", 11f, white,
        Modifier.height(20.dp).background(CFF4828, RCS4).padding(horizontal = 4.dp).wrapContentHeight())
}
