/*
 * Builds the highlighter selection screen in Compose. It lists each highlighter from the state
 * model, followed by an item for adding one, a gap, and an item that opens every highlight. Each
 * highlighter row can open the annotation overview filtered to that highlighter, open the editor
 * for it, or delete it through the state model. All navigation goes through the passed
 * NavHostController, and both the system back gesture and the top bar arrow pop its back stack.
 * AllHighlightersItem is a private row whose colors animate while it is pressed.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.annotations.models.stateModels.HighlighterSelectionStateModel
import quabevio.melvovio.fragments.annotations.views.common.AddHighlighterItem
import quabevio.melvovio.fragments.annotations.views.common.HighlighterItem
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme


@Composable
fun HighlighterSelectionScreen(
        highlighterStateModel: HighlighterSelectionStateModel,
        annotationNavController: NavHostController
) {
    // One lambda is shared by the system back handler and the top bar arrow, so both pop exactly
    // one entry from the annotation back stack.
    val onBackPressed: () -> Unit = { annotationNavController.popBackStack() }
    // BackHandler intercepts the system back press only while this composable is in composition;
    // it replaces the default back behaviour with the same pop the arrow performs.
    BackHandler(onBack = onBackPressed)

    val scaffoldBackground = QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
            topBar = { TopBarWithBackArrow(
                stringResource(R.string.highlights),
                onBackPressed) },
            containerColor = scaffoldBackground,
            content = { scaffoldPadding ->
                // User Highlighter Listing
                LazyColumn(
                    modifier = Modifier.padding(scaffoldPadding)
                ) {
                    // Items are keyed by GetObjectId so Compose keeps each row's state tied to its
                    // highlighter when the list changes, for example after a delete. Ids must be
                    // unique within the list, because LazyColumn throws when two items share a
                    // key.
                    items(
                        highlighterStateModel.highlighters,
                        key = { highlighter -> highlighter.GetObjectId() }
                    ) { highlighter ->
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Tapping the row opens the overview with this highlighter's id as the
                            // filter and annotationTypeId 16L. Editing opens the editor route with
                            // the same id. Deleting does not navigate; it only calls
                            // deleteHighlighter on the state model, so the row disappears only
                            // when the model's list changes.
                            HighlighterItem(
                                highlighter = highlighter,
                                onHighlighterItemClicked = {
                                    annotationNavController.navigate(
                                        AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                                            filterByHighlighterId = highlighter.GetObjectId(),
                                            annotationTypeId = 16L
                                        )
                                    )
                                },
                                editHighlighter = {
                                    annotationNavController.navigate(
                                        AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.withArgs(
                                            highlighter.GetObjectId()
                                        )
                                    )
                                },
                                deleteHighlighter = { highlighterStateModel.deleteHighlighter(highlighter) },
                            )
                            // A divider follows every highlighter row, including the last one, so
                            // the add item below is also visually separated.
                            OTHorizontalDivider()
                        }
                    }

                    // AddHighlighterItem is the "+" item that adds a highlighter; the lambda
                    // runs when it is clicked.
                    item {
                        // This is the same editor route used for editing, but it passes -1L where
                        // an existing highlighter's id would go.
                        AddHighlighterItem {
                            annotationNavController.navigate(
                                AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.withArgs(
                                    -1L
                                )
                            )
                        }
                    }

                    item {
                        // Puts an 8 dp gap between the add item and the all-highlights item.
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                    item {
                        // All highlights item
                        AllHighlightersItem {
                            // This is the same overview route with the same annotationTypeId 16L
                            // as a highlighter tap, but filterByHighlighterId is left out. That
                            // argument is therefore whatever withArgs uses when it is not given,
                            // rather than one highlighter's id.
                            annotationNavController.navigate(
                                AnnotationScreenRoutes.AnnotationOverviewScreen.withArgs(
                                    annotationTypeId = 16L
                                )
                            )
                        }
                    }
                }
            }
    )
}

/**
 * A full-width clickable row whose background switches to the accent color and whose text switches
 * to the accent-background foreground while it is pressed. Both changes animate back when the
 * press ends. Its only input is the click callback.
 */
@Composable
private fun AllHighlightersItem(
    onGoToAllHighlighters: () -> Unit
){
    // Tracks presses on this item
    val interactionSource = remember { MutableInteractionSource() }
    // Whether the item is currently pressed
    val isPressed by interactionSource.collectIsPressedAsState()
    // Animate the background color while pressed
    val selectedBackground by animateColorAsState(
        targetValue = if(isPressed) QuabeVioTheme.colors.otAccentColor
        else QuabeVioTheme.colors.otLibraryBackground,
        label = "bg_indicator")

    // The text color animates in step with the background, so the label uses the foreground meant
    // for the accent background whenever the accent is showing.
    val textColor by animateColorAsState(
        targetValue = if(isPressed) QuabeVioTheme.colors.otForegroundForAccentBg
        else QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation")

    // clickable receives the same interactionSource that isPressed is collected from, so presses
    // drive the color animation. Because background comes before padding in the chain, the
    // animated color fills the whole row, including the 10 dp vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onGoToAllHighlighters)
            .background(selectedBackground)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // "All highlights" text component
        Text(
            text = stringResource(R.string.annotations_all_highlighters),
            modifier = Modifier.absolutePadding(left = 16.dp),
            color = textColor,
            fontSize = 20.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

}
