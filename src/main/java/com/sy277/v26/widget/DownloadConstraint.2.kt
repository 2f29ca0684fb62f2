package com.sy277.v26.widget

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class DownloadConstraint(
    private val download: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {

    /**
     * Stretches between parent start plus 43dp and download's start minus 35dp, 5dp below the
     * parent top. It narrows as download moves.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, 43.dp)
        constrainAs.top.linkTo(constrainAs.parent.top, 5.dp)
        constrainAs.end.linkTo(download.start, 35.dp)
        constrainAs.width = Dimension.fillToConstraints
    }
}
