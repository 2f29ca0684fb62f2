package com.sy277.app2.jp.compounent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A square gap of width dp, so it spaces a Row and a Column alike. */
@Composable
fun Space(width: Int) {
    Spacer(Modifier.size(width.dp))
}

@JvmName("IntSpace")
@Composable
fun Int.Space() = Space(this)
