/*
 * Shows two library tutorials: a first-run overlay that dims the screen around the filter control,
 * and a short message banner that finishes itself. The overlay reads the filter's position and
 * size from the view model and shifts them into the coordinate space inside the safe-drawing
 * insets. A touch on the highlight opens the filter and marks the tutorial shown, while a touch
 * elsewhere only marks it shown. The banner calls onTutorialFinish once, either after five seconds
 * or when it leaves composition, whichever comes first.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.views.tutorials.common.DimBackgroundAndHighlightTarget
import quabevio.melvovio.views.tutorials.common.TutorialLabel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun LibraryFirstRunTutorialScreen(libraryViewModel: LibraryViewModel) {
    val libraryFirstRunTutorialFilterOffset by libraryViewModel.libraryFirstRunTutorialFilterOffset
    val libraryFirstRunTutorialFilterSize by libraryViewModel.libraryFirstRunTutorialFilterSize
    // Nothing is drawn until both values have been reported. Reading them through state delegates
    // recomposes this screen when they arrive.
    if ((libraryFirstRunTutorialFilterOffset != null) && (libraryFirstRunTutorialFilterSize != null)) {
        val statusBarPaddingValues = WindowInsets.safeDrawing.asPaddingValues()
        val density = LocalDensity.current
        // The left and top safe-drawing insets are subtracted from the reported position. For
        // example, a filter at y=300px with a 24dp top inset at density 2 (48px) gets a highlight
        // y of 252. The left inset is taken with a fixed Ltr direction, so it is always the
        // physical left edge.
        val highlightRectOffset = Offset(
            x = libraryFirstRunTutorialFilterOffset!!.x - with(density) { statusBarPaddingValues.calculateLeftPadding(LayoutDirection.Ltr).toPx() },
            y = libraryFirstRunTutorialFilterOffset!!.y - with(density) { statusBarPaddingValues.calculateTopPadding().toPx() }
        )

        Box(modifier = Modifier.fillMaxSize()) {
            // A touch inside expands the filter before the tutorial is marked as shown.
            DimBackgroundAndHighlightTarget(
                targetOffset = highlightRectOffset,
                targetSize = libraryFirstRunTutorialFilterSize!!,
                onTouchInsideTargetRect = {
                    libraryViewModel.setFilterExpanded(true)
                    libraryViewModel.onLibraryFirstRunTutorialShown()
                },
                onTouchOutsideTargetRect = {
                    libraryViewModel.onLibraryFirstRunTutorialShown()
                },
                false,
                false
            )

            // The label is anchored at the bottom centre of the highlight. For example, an offset
            // of (100,252) with a size of (80,40) places it at (140,292).
            TutorialLabel(
                label = stringResource(R.string.library_filters_tutorial),
                null,
                targetOffset = Rect(
                    offset = highlightRectOffset,
                    size = libraryFirstRunTutorialFilterSize!!
                ).bottomCenter,
                false
            )
        }
    }
}

@Composable
fun ListViewShortTutorialMessage(tutorialMessage: String, onTutorialFinish: () -> Unit) {
    // This flag turns true after the first composition and then stays true, so the dismissal timer
    // starts only once.
    var beginAutomatedDismissal by remember { mutableStateOf(false) }
    var alreadyLaunched by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .height(84.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .background(color = QuabeVioTheme.colors.otListViewShortTutorialMessageBgColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = tutorialMessage,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterVertically),
            color = MelvoVioCustomColors.OT_WHITE_1,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center
        )
    }

    // SideEffect runs after each successful composition. Only the first run changes the value,
    // which restarts the LaunchedEffect below with a true key.
    SideEffect {
        beginAutomatedDismissal = true
    }

    // When the key changes from false to true, this effect relaunches and starts the five-second
    // timer.
    LaunchedEffect(key1 = beginAutomatedDismissal) {
        if (beginAutomatedDismissal) {
            launch {
                delay(5000)
                // The flag is set before the callback, so the dispose handler below does not call
                // onTutorialFinish a second time.
                alreadyLaunched = true
                onTutorialFinish()
            }
        }
    }

    // If the banner leaves composition before the timer ends, the timer coroutine is cancelled. In
    // that case this handler is the one that calls onTutorialFinish.
    DisposableEffect(Unit) { onDispose { if (!alreadyLaunched) { onTutorialFinish() } } }
}
