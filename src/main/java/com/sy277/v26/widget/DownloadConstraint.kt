package com.sy277.v26.widget

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class DownloadConstraint(
    private val search: ConstrainedLayoutReference,
    private val download: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    /**
     * Sits right after download, centred vertically on search, ending 12 dp before the parent's
     * end.
     */
    override fun invoke(scope: ConstrainScope) {
        scope.centerVerticallyTo(search)
        scope.start.linkTo(download.end)
        scope.end.linkTo(scope.parent.end, 12.dp)
    }
}
