package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.common.OTHorizontalDivider

/**
 * List item showing a horizontal divider.
 */
private val HighlighterSelectionLambda1: @Composable LazyItemScope.() -> Unit = {
    OTHorizontalDivider()
}
