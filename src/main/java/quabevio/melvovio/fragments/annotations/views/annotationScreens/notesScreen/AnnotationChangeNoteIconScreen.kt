/*
 * Shows note icons in rows so the user can pick one for a note. The state model supplies rows of
 * icons and the current image string, and takes the chosen icon through onIconSelected. A tap logs
 * an analytics event, hands the icon to the model, then pops the annotation back stack. The
 * containing window decides back handling: in a split window the top bar is hidden and a back
 * press is only logged. Each icon's background shows the accent color when it matches the current
 * image, and otherwise fades to the accent color while pressed.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteIcon
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationChangeNoteIconStateModel
import quabevio.melvovio.fragments.annotations.repo.NoteIconsRepo
import quabevio.melvovio.themes.QuabeVioTheme


@Composable
fun AnnotationChangeNoteIconScreen(
    containingWindowEnum: ContainingWindowEnum,
    editIconStateModel: AnnotationChangeNoteIconStateModel,
    annotationNavController: NavHostController
) {
    // This lambda is shared by the top bar arrow and, outside the split window, the system back
    // handler, so both log the same dismiss event before popping.
    val onBackPressed: () -> Unit = {
        AnalyticsDelegate.logEvent("note_icon_picker", "dismiss")
        annotationNavController.popBackStack()
    }

    // True only for SPLIT_WINDOW. It both hides the top bar and stops back presses from
    // navigating.
    val cancelBack = containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW

    // In the split window a back press is only logged
    val backThunk: () -> Unit = if (cancelBack) {
        { AnalyticsDelegate.logEvent("note_icon_picker", "dismiss") }
    } else {
        onBackPressed
    }

    // The handler is enabled by default, so it takes every system back press. In the split window
    // that means the press is logged but nothing is popped.
    BackHandler(onBack = backThunk)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            if (!cancelBack) {
                TopBarWithBackArrow(
                    header = stringResource(R.string.note_icon),
                    onBackPressed = onBackPressed
                )
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->

        LazyColumn(modifier = Modifier.padding(scaffoldPadding)) {
            // Each element of icons is one row's list of icons and becomes one NoteIconRow. On a
            // tap, the model gets the selection before the screen pops itself off the back stack.
            items(editIconStateModel.icons) { iconRow ->
                NoteIconRow(
                    currentCorePngImageString = editIconStateModel.currentCorePngImageString,
                    icons = iconRow,
                    onIconClicked = {
                        AnalyticsDelegate.logEvent("note_icon_picker", "change_icon")
                        editIconStateModel.onIconSelected(it)
                        annotationNavController.popBackStack()
                    }
                )
            }
        }
    }
}

/**
 * Spreads one row of icons evenly across the width. It reports a tap through onIconClicked and
 * does not change any state itself.
 */
@Composable
fun NoteIconRow(
    currentCorePngImageString: String,
    icons: List<NoteIcon>,
    onIconClicked: (NoteIcon) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {

        // The loop runs in composition, so the remembered interaction source and color animation
        // are keyed by each icon's position in the row.
        icons.forEach { icon ->

            val resId = NoteIconsRepo.getIconResFromIconDrawableString(
                icon.iconDrawableString, 1, LocalContext.current
            )

            // region Icon Background Color

            // The background color depends on the currently pressed note and whether the note icon is currently selected
            val interactionSource = remember { MutableInteractionSource() }
            // The same interaction source is passed to clickable below, so this pressed state
            // tracks presses on this icon's Image only.
            val isCurrentlyPressed by interactionSource.collectIsPressedAsState()

            // The match ignores case, so "Star.png" matches a current string of "star.png". A
            // matched icon gets the accent color directly, with no animation.
            val backgroundColor =
                if (icon.corePngString.equals(other = currentCorePngImageString, ignoreCase = true)) {
                    QuabeVioTheme.colors.otAccentColor
                } else {
                    // Animate the background color fade in/out
                    val bgColorValue by animateColorAsState(
                        targetValue = if (isCurrentlyPressed)
                            QuabeVioTheme.colors.otAccentColor
                        else
                            QuabeVioTheme.colors.otLibraryBackground,
                        label = "bg_indicator"
                    )
                    // For an unselected icon, the color animates to the accent color while it is
                    // pressed and back to the library background on release.
                    bgColorValue
                }

            // endregion

            Image(
                painter = painterResource(id = resId),
                modifier = Modifier
                    .padding(8.dp)
                    .size(32.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = LocalIndication.current
                    ) {
                        // The click handler only reports the icon. Highlighting it as selected
                        // waits until a new currentCorePngImageString comes from the caller.
                        onIconClicked(icon)
                    }
                    .background(backgroundColor),
                contentDescription = null
            )
        }
    }
}
