package com.sy277.v31.vip

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Held at top level so every caller shares one lambda instance.
 */
internal val vipCardBodyLambda: @Composable () -> Unit = {
    VipCardBody()
}

// Bottom sheet content listing the played games
internal val vipPlayedGameListLambda: @Composable ColumnScope.() -> Unit = {
    VipPlayedGameList()
}
