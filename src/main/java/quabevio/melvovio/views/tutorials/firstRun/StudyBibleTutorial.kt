/*
 * Runs a four-step first-run tutorial overlay: a remembered counter picks which highlight
 * composable to show, and each step's positive action advances the counter, calling onDone once it
 * passes four. The last step follows the bottom study bar's position from a StateFlow, and a
 * ComposeView extension hosts the tutorial from Java.
 */
package quabevio.melvovio.views.tutorials.firstRun

import android.graphics.Rect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.ToolBarContainer

import kotlinx.coroutines.flow.StateFlow


@Composable
fun StudyBibleTutorial(
    splitToolBarContainer: ToolBarContainer,
    bottomStudyBarPosition: StateFlow<Rect>,
    displayFrame: Rect,
    onDone: () -> Unit
) {
    // Steps run from 1 to 4 and persist across recompositions, but not if the composable leaves
    // composition.
    val state = remember {
        mutableStateOf(1)
    }
    // Keyed on onDone so a new callback rebuilds the lambda; on step 4 a tap sets the counter to
    // 5, which calls onDone and matches no branch below, so nothing is drawn.
    val onPositiveAction = remember(onDone) {
        {
            state.value = state.value + 1
            if (state.value > 4) {
                onDone()
            }
        }
    }

    when (state.value) {
        1 -> {
            HighlightMainWebTextViewWithLabel(
                stringResource(R.string.sb_bible_open_in_main),
                state.value,
                4,
                displayFrame,
                onPositiveAction
            )
        }

        2 -> {
            HighlightSplitWebTextViewWithLabel(
                stringResource(R.string.sb_notes_open_in_parallel),
                state.value,
                4,
                displayFrame,
                onPositiveAction
            )
        }

        3 -> {
            HighlightSplitVerseChooser(
                splitToolBarContainer,
                stringResource(R.string.sb_navigation_set_to_list),
                state.value,
                4,
                displayFrame,
                onPositiveAction
            )
        }
        4 -> {
            // The flow is collected only while this step is shown, so later bar moves recompose
            // the highlight.
            HighlightStudyCenterBottomBar(
                stringResource(R.string.sb_try_resource_guide),
                state.value,
                4,
                bottomStudyBarPosition.collectAsStateWithLifecycle().value,
                displayFrame,
                onPositiveAction
            )
        }
    }
}


// Utility function to easier invoke Compose from Java
@Suppress("unused")
fun ComposeView.javaCompatibilitySetContentViewWithStudyBibleTutorial(
    splitToolBarContainer: ToolBarContainer,
    bottomStudyBarPosition: StateFlow<Rect>,
    displayFrame: Rect
) {
    // With an empty onDone, finishing the tutorial only leaves the content blank.
    this.setContent {
        StudyBibleTutorial(
            splitToolBarContainer,
            bottomStudyBarPosition,
            displayFrame,
            {}
        )
    }
}
