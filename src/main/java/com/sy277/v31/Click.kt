package com.sy277.v31

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** A click without the ripple. */
fun Modifier.click(enabled: Boolean = true, onItemClick: () -> Unit): Modifier = composed {
    clickable(remember { MutableInteractionSource() }, null, enabled) { onItemClick() }
}

/** The same click, for a handler that is handed on as a value. */
fun Modifier.click(onItemClick: () -> Unit): Modifier = click(true, onItemClick)
