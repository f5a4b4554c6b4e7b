/*
 * Runs a four-step tutorial by keeping the current step in remembered Compose state and drawing
 * one highlight composable per step. Every step gets the same total of 4, the same safe-drawing
 * padding and the same advance callback. Only the last step also reads a position, the bottom bar
 * bounds, from TutorialRepo. Calling the callback while on step 4 calls onDone.
 */
package quabevio.melvovio.views.tutorials.studyBible

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.views.tutorials.firstRun.HighlightMainWebTextViewWithLabel
import quabevio.melvovio.views.tutorials.firstRun.HighlightSplitVerseChooser
import quabevio.melvovio.views.tutorials.firstRun.HighlightSplitWebTextViewWithLabel
import quabevio.melvovio.views.tutorials.firstRun.HighlightStudyCenterBottomBar
import quabevio.melvovio.views.tutorials.repo.TutorialRepo

@Composable
fun StudyBibleTutorial(
    onDone: () -> Unit,
){
    // Steps are numbered 1 to 4 and passed as tutorialStep, so counting starts at 1, not 0.
    var state by remember { mutableStateOf(1) }

    // Advances to the next step and finishes once past the last one
    val onNextStep:()->Unit = {
        state++
        if(state>4){
            // Going past step 4 leaves state at 5, which matches no branch of the when below, so
            // nothing is drawn once onDone has been called.
            onDone()
        }
    }
    // Read during composition and handed unchanged to every step.
    val safePad = WindowInsets.safeDrawing.asPaddingValues()

    when(state){
        1 -> {
            HighlightMainWebTextViewWithLabel(
                label = stringResource(R.string.sb_bible_open_in_main),
                tutorialStep = state,
                totalSteps = 4,
                safeDrawingPadding = safePad,
                onContinueTutorial = onNextStep
            )
        }
        // Steps 1 to 3 differ only in the composable and the label string, and none of them reads
        // a position from TutorialRepo.
        2 -> {
            HighlightSplitWebTextViewWithLabel(
                label = stringResource(R.string.sb_notes_open_in_parallel),
                tutorialStep = state,
                totalSteps = 4,
                safeDrawingPadding = safePad,
                onContinueTutorial = onNextStep
            )
        }
        3  -> {
            HighlightSplitVerseChooser(
                label = stringResource(R.string.sb_navigation_set_to_list),
                tutorialStep = state,
                totalSteps = 4,
                safeDrawingPadding = safePad,
                onContinueTutorial = onNextStep
            )
        }
        4 -> {
            // Collected only while step 4 is shown, so the highlight follows later updates of the
            // bar's bounds; until something assigns a value it is Rect.Zero.
            val rect by TutorialRepo.bottomBarPosition.collectAsStateWithLifecycle()
            HighlightStudyCenterBottomBar(
                label =  stringResource(R.string.sb_try_resource_guide),
                tutorialStep = state,
                totalSteps = 4,
                bottomStudyBarPosition = rect,
                safeDrawingPadding = safePad,
                onContinueTutorial = onNextStep
            )
        }

    }
}
