package com.sy277.v26.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import com.sy277.app.core.data.model.InitDataVo

/**
 * The home header: it shows MainHeaderNavigationComponent with the menu it is given, and keeps the
 * unread message count and the search hints that the header reads.
 */
class HeaderNavigationLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        @JvmField
        val messageCount = mutableIntStateOf(0)

        @JvmField
        val searchText = mutableStateListOf<String>()
    }

    private val composeView = ComposeView(context).also { addView(it) }

    /** Shows the header with menu; its first tab is selected on entry, and a tapped tab becomes selected. */
    fun setMenu(menu: List<InitDataVo.MenuItem>, onTab: (String) -> Unit, onPageChange: (Int, InitDataVo.MenuItem) -> Unit) {
        composeView.setContent {
            var selected by remember { mutableIntStateOf(0) }
            MainHeaderNavigationComponent(selected, menu, onTab) { position, item ->
                selected = position
                onPageChange(position, item)
            }
        }
    }
}
