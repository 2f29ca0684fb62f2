/*
 * Constraint block for a Compose ConstraintLayout that places an element just after the search
 * reference's end and centers it vertically on that reference.
 */
package com.sy277.v26.widget

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class SearchConstraint(
    private val search: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerVerticallyTo(search)
        constrainAs.start.linkTo(search.end)
    }
}
