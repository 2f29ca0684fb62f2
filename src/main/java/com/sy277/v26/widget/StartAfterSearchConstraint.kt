/*
 * Places an element 54dp past the search box's end, with its bottom 21dp above the search box's
 * bottom edge, and sets no top or end link.
 */
package com.sy277.v26.widget

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class StartAfterSearchConstraint(
    private val search: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(search.end, 54.dp)
        scope.bottom.linkTo(search.bottom, 21.dp)
    }
}
