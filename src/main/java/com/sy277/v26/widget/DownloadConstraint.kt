/*
 * Holds two placement blocks for ConstraintLayout in Compose, each capturing sibling references
 * when built and then passed as a constrainAs lambda. One element sits after the download
 * reference, and the search box stretches between a fixed left inset and that reference.
 */
package com.sy277.v26.widget

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class DownloadConstraint(
    private val search: ConstrainedLayoutReference,
    private val download: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // Links both top and bottom to the search box, so the two share one vertical center.
        scope.centerVerticallyTo(search)
        scope.start.linkTo(download.end)
        scope.end.linkTo(scope.parent.end, 12.dp)
    }
}

internal class SearchBoxConstraint(
    private val download: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, 43.dp)
        constrainAs.top.linkTo(constrainAs.parent.top, 5.dp)
        constrainAs.end.linkTo(download.start, 35.dp)
        // The width fills the space between the 43dp start inset and the 35dp gap before download,
        // so the box shrinks as download grows.
        constrainAs.width = Dimension.fillToConstraints
    }
}
