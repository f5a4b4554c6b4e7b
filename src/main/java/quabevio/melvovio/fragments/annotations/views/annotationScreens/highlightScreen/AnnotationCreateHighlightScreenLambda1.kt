package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.classicTheme

/**
 * Highlights icon tinted with the classic theme's tertiary foreground colour.
 */
private val AnnotationCreateHighlightScreenLambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(QuabeVioTheme.icons.otHighlightsIcon),
        contentDescription = null,
        tint = classicTheme.otTertiaryForeground,
    )
}
