/*
 * Renders the state model's highlighters as a scrolling list, followed by one last row for adding
 * a new highlighter. Tapping a row passes that highlighter to the model as the selection and then
 * pops back. Editing a row navigates to the creation/editor route with the highlighter's object
 * id, the add row navigates there with -1, and delete goes straight to the model. System back and
 * the top bar arrow share the same pop action.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationEditHighlighterStateModel
import quabevio.melvovio.fragments.annotations.views.common.AddHighlighterItem
import quabevio.melvovio.fragments.annotations.views.common.HighlighterItemWithCheckmark
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun AnnotationEditHighlighterScreen(
    editHighlighterModel: AnnotationEditHighlighterStateModel,
    annotationNavController: NavHostController
) {
    // Defined once so the top bar arrow and system back both pop the annotation nav stack the same
    // way.
    val onBackPressed: () -> Unit = {
        annotationNavController.popBackStack()
    }
    BackHandler(onBack = onBackPressed)
    Scaffold(
        topBar = {
            TopBarWithBackArrow(stringResource(R.string.highlights), onBackPressed)
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
    ) { scaffoldPadding ->
        LazyColumn(
            modifier = Modifier.padding(scaffoldPadding),
        ) {
            // Read once per list build, so the keys and the rows index the same list.
            val highlighters = editHighlighterModel.highlighters
            // Keying rows by object id keeps each row's state with its highlighter when items are
            // deleted or reordered, rather than with its position.
            items(
                highlighters.size,
                key = {
                    highlighters[it].GetObjectId()
                }
            ) {
                val highlighter = highlighters[it]
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The model gets the selection before the pop. A row shows its checkmark only
                    // when its object id equals the model's current highlighter id.
                    HighlighterItemWithCheckmark(
                        highlighter = highlighter,
                        onHighlighterItemClicked = {
                            editHighlighterModel.onHighlighterSelected(highlighter)
                            annotationNavController.popBackStack()
                        },
                        editHighlighter = {
                            annotationNavController.navigate(
                                AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.withArgs(highlighter.GetObjectId())
                            )
                        },
                        deleteHighlighter = {
                            editHighlighterModel.deleteHighlighter(highlighter)
                        },
                        isSelected = editHighlighterModel.currentHighlighterId == highlighter.GetObjectId()
                    )
                    OTHorizontalDivider()
                }
            }

            // This row sits outside the keyed items, so it always comes last, even when the list
            // is empty.
            item {
                AddHighlighterItem(
                    createHighlighter = {
                        // -1 = new highlighter.
                        annotationNavController.navigate(
                            AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.withArgs(-1L)
                        )
                    }
                )
            }
        }
    }
}
