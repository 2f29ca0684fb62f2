/*
 * Builds the items of a horizontal lazy menu, each a picture or a trimmed title above a small
 * indicator bar. An instance serves as the LazyListScope content lambda, so every entry reads the
 * menu, selected index and colors fixed at construction, and a different highlight needs a new
 * instance. Taps are only reported through onPageChange.
 */
package com.sy277.v26.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.v31.click

/**
 * Emits one lazy-row entry per menu item. The entry whose index equals selected gets
 * selectedColor, a bolder and larger title and a filled underline. All others use normalColor.
 */
internal class MenuRowContent(
    private val menu: List<InitDataVo.MenuItem>?,
    private val onPageChange: (Int, InitDataVo.MenuItem?) -> Unit,
    private val selected: Int,
    private val selectedColor: Color,
    private val normalColor: Color
) : Function1<LazyListScope, Unit> {

    /**
     * GlideImage belongs to Glide's experimental Compose API, so this opt-in is required for the
     * call below to compile.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    override fun invoke(scope: LazyListScope) {
        // A null menu counts as size 0, so no entries are emitted.
        scope.items(menu?.size ?: 0) { index ->
            val item = menu?.get(index)
            // The click reports both the position and the item, so onPageChange can switch pages
            // by index.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 7.dp)
                    .wrapContentWidth()
                    .click { onPageChange(index, item) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Menu entries with a picture show the image instead of the title text
                if (!item?.pic.isNullOrEmpty()) {
                    // Image entries look the same whether or not they are selected, and only the
                    // underline below marks the selected one. The image is held 28dp high and
                    // scaled to fill that height, so its width follows its aspect ratio.
                    GlideImage(
                        model = item.pic ?: "",
                        contentDescription = null,
                        requestBuilderTransform = DiskCacheTransform,
                        modifier = Modifier
                            .height(28.dp)
                            .wrapContentWidth(),
                        contentScale = ContentScale.FillHeight
                    )
                } else {
                    // Example with selected = 2: entry 2 draws at 18sp SemiBold in selectedColor,
                    // and every other title draws at 17sp Normal in normalColor. The fixed 22dp
                    // height keeps entries the same height at either size.
                    Text(
                        text = (item?.title ?: "").trim(),
                        color = if (selected == index) selectedColor else normalColor,
                        fontWeight = if (selected == index) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        fontSize = if (selected == index) 18.sp else 17.sp,
                        modifier = Modifier
                            .widthIn(min = 40.dp)
                            .height(22.dp)
                    )
                }
                // Underline indicator, only filled for the selected entry
                Box(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .width(20.dp)
                        .height(5.dp)
                        .let {
                            // Unselected entries keep the bar's size with no background, so the
                            // space is reserved but stays empty and titles don't move when the
                            // selection changes.
                            if (selected != index) {
                                return@let it
                            }
                            it.background(selectedColor)
                        }
                )
            }
        }
    }
}
