/*
 * Compose building blocks for the JP pages. Banner pages through the list's images with NetImage,
 * which loads them through GlideImage, and a keyed effect moves the pager forward on a timer.
 */
package com.sy277.app2.jp.compounent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.v31.click
import kotlinx.coroutines.delay

/** An image pager over list that turns by itself every 3 s; a tap hands the page's index to onClick. */
@Composable
fun <T> Banner(list: List<T>, imageUrl: (Int) -> String, onClick: (Int) -> Unit) {
    val state = rememberPagerState { list.size }
    HorizontalPager(state, Modifier.fillMaxWidth().height(242.dp)) { i ->
        NetImage(imageUrl(i), Modifier.fillMaxWidth().height(242.dp).click { onClick(i) })
    }
    // Keyed on the size, the loop restarts whenever the size changes, and a list of one item or
    // none never turns. The modulo wraps around: with 3 items, page 2 goes to (2 + 1) % 3 = 0.
    LaunchedEffect(list.size) {
        while (list.size > 1) {
            delay(3000)
            state.animateScrollToPage((state.currentPage + 1) % list.size)
        }
    }
}

/** A network image. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun NetImage(url: String, modifier: Modifier = Modifier) {
    // Crop fills the given size and cuts off what overflows.
    GlideImage(url, null, modifier, contentScale = ContentScale.Crop)
}
