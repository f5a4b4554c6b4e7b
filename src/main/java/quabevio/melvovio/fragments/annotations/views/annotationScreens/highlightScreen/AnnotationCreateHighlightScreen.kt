/*
 * Builds the Compose screen where a user finishes creating a highlight. The top bar holds a title
 * field and, for verse-based highlights, a verse range selector, and the bottom bar holds tag and
 * category buttons. Below them a grid offers map, note and text style actions, one cell per
 * highlighter, an optional delete entry and a create entry. All state lives in the passed
 * AnnotationCreateHighlightStateModel: the screen reads its properties, calls its methods and then
 * moves through the supplied NavHostController. Back, the arrow, map and delete all leave through
 * the cancel path, while picking a highlighter confirms the highlight and pops the screen.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FormatColorText
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Note
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationCreateHighlightStateModel
import quabevio.melvovio.fragments.annotations.views.common.AnnotationEditTextField
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.classicTheme
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationNavigationHandler
import quabevio.melvovio.fragments.annotations.models.stateModels.EventType
import quabevio.melvovio.themes.colorData.otHighlighterPalette
import quabevio.melvovio.themes.colorData.toColor

import core.otFoundation.analytics.AnalyticsParam

import unnamed.Annotation
import unnamed.Highlighter

/**
 * Renders one creation session and expects the state model to already hold the pending annotation.
 * While annotation is null, the tag and category buttons only log their event, and choosing a
 * highlighter pops the screen without logging the confirmation event.
 */
@Composable
fun AnnotationCreateHighlightScreen(
    highlightStateModel: AnnotationCreateHighlightStateModel,
    annotationNavController: NavHostController
)
{
    // Keyed on Unit, so the "open" event is logged once when the screen enters composition, not on
    // every recomposition; its parameter records whether the highlight is verse based.
    LaunchedEffect(Unit){
        AnalyticsDelegate.logEvent("highlight_creation","open",
            AnalyticsParam("is_verse_based", highlightStateModel.isVerseHyperlinkHighlight))
    }

    // Shared cancel path for system back, the top bar arrow, the map action and the delete action.
    // The state model is told to cancel before the event is logged and the screen is popped.
    val onBackPressed: () -> Unit = {
        highlightStateModel.onCancelCreation()
        AnalyticsDelegate.logEvent("highlight_creation","cancel")
        annotationNavController.popBackStack()
    }

    // Kept across recompositions with remember. Any keystroke in the title field sets it to true,
    // even one that empties the field, and it is only read by the confirmation analytics.
    var hasEditedTitle by remember {mutableStateOf(false) }

    // Confirmation path, run after the state model has applied the chosen highlighter. If an
    // annotation exists, it logs whether any object is linked (tags), whether the color column
    // holds a value above zero (category) and whether the title was edited;
    // "used_more_highlighters" is always false here. The screen is popped whether or not an
    // annotation exists.
    val onHighlighterChosen: () -> Unit = {
        highlightStateModel.annotation?.let {
            AnalyticsDelegate.logEvent("highlight_creation","create_highlight",
                AnalyticsParam("set_tags", it.linkedObjects.items.size > 0),
                AnalyticsParam("set_category", it.getInt64AtColumnNamed(Annotation.colorColumn()) > 0),
                AnalyticsParam("edited_title", hasEditedTitle),
                AnalyticsParam("used_more_highlighters", false))
        }
        annotationNavController.popBackStack()
    }

    // Sends the system back gesture through the same cancel path as the top bar arrow, so both
    // ways out behave the same.
    BackHandler { onBackPressed() }
    Scaffold(
        topBar = {
            Column{
                TopBarWithBackArrow(stringResource(R.string.highlight), onBackPressed)
                HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp), color = QuabeVioTheme.colors.otDrawerDivider)

                // Empty text is never forwarded to the state model, so clearing the field keeps
                // the last non-empty name there. For example, typing "A" and then deleting it
                // leaves the model's name as "A", while hasEditedTitle is still set to true.
                AnnotationEditTextField(
                    text = highlightStateModel.highlightName,
                    onTextChange = { newText: String ->
                        hasEditedTitle = true
                        if (!newText.isNullOrEmpty())
                        {
                            highlightStateModel.updateHighlightName(newText)
                        }
                    },
                    placeholder = stringResource(R.string.annotations_tap_to_edit_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) { }

                HorizontalDivider(modifier = Modifier.padding(vertical = 5.dp), color = QuabeVioTheme.colors.otDrawerDivider)
                // The verse range controls appear only for verse-based highlights. Each arrow
                // callback logs its event first and then changes the range in the state model.
                if (highlightStateModel.isVerseHyperlinkHighlight) {

                    VerseRangeSelector(
                        verseLabel = highlightStateModel.verseLabel,
                        decreaseVerseRangeEnabled = highlightStateModel.decreaseVerseRangeEnabled,
                        onDecreaseVerse = {
                            AnalyticsDelegate.logEvent("highlight_creation", "remove_verse")
                            highlightStateModel.decreaseVerseRange()
                        },
                        onIncreaseVerse = {
                            AnalyticsDelegate.logEvent("highlight_creation", "add_verse")
                            highlightStateModel.increaseVerseRange()
                        }
                    )
                }
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        bottomBar = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 10.dp)
            ) {
                // The tags route is built in SINGLE_ANNOTATION mode from the annotation's object
                // id. When annotation is null, a click only logs the event and nothing navigates.
                OTButton(
                    buttonText = stringResource(R.string.tags),
                    onClick = {
                        //log navigation to tags
                        AnalyticsDelegate.logEvent("highlight_creation","navigate_to_tags")
                        // The tags chosen on the next screen are linked to the annotation itself.
                        highlightStateModel.annotation?.let {
                            // Asks for the annotation to be reloaded when the flow returns, so
                            // tags chosen on the next screen show up here.
                            highlightStateModel.postValueToEventFlow(EventType.RELOAD_ANNOTATION_REQUESTED)
                            annotationNavController.navigate(
                                AnnotationScreenRoutes.AnnotationEditTagsScreen.withArgs(AnnotationEditTagsEnum.SINGLE_ANNOTATION, it.GetObjectId())
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f),
                )

                Spacer(modifier = Modifier.width(16.dp))
                // Opens the parent category chooser with the annotation's object id attached as
                // the annotation in transit. Unlike the tags button, no reload event is posted
                // before navigating.
                OTButton(
                    buttonText = stringResource(R.string.annotations_change_category),
                    onClick = {
                        //log navigation to category chooser
                        AnalyticsDelegate.logEvent("highlight_creation","navigate_to_category_chooser")
                        highlightStateModel.annotation?.let {
                            annotationNavController.navigate(
                                AnnotationScreenRoutes.CategoryEditParentCategoryScreen.withAnnotationInTransit(it.GetObjectId())
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                )
            }
        }
    ) {
        // GridCells.Adaptive fits as many columns of at least 70dp as the width allows and shares
        // the leftover space among them. For example, 300dp of usable width gives floor(300 / 70)
        // = 4 columns of 75dp each. The 40dp square is the size of each icon or swatch inside a
        // cell.
        val adaptiveGridCellWidth = 70.dp
        val square = 40.dp
        LazyVerticalGrid(
            columns = GridCells.Adaptive(adaptiveGridCellWidth),
            contentPadding = PaddingValues(4.dp),
            modifier = Modifier.padding(it).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // The action entries span maxLineSpan, so each fills a whole row at any column count;
            // only highlighter cells share rows.
            item(span = { GridItemSpan(maxLineSpan) }) {
                CustomActionHighlightButton(
                    text = "",
                    highlighterSize = square,
                    cellWidth = adaptiveGridCellWidth,
                    icon = Icons.Filled.Map,
                    iconColor = classicTheme.otHighlighterPalette.red.toColor()
                ) {
                    // After mapping, this action reuses the cancel path, so the state model
                    // receives mapVerse and then onCancelCreation before the screen pops.
                    AnalyticsDelegate.logEvent("highlight_creation","map_verse")
                    highlightStateModel.mapVerse()
                    onBackPressed()
                }
            }

            item(span = { GridItemSpan(maxLineSpan) }) {
                CustomActionHighlightButton(
                    text = "",
                    highlighterSize = square,
                    cellWidth = adaptiveGridCellWidth,
                    icon = Icons.Filled.Note,
                    iconColor = classicTheme.otHighlighterPalette.lightGreen.toColor()
                ) {
                    AnalyticsDelegate.logEvent("highlight_creation","navigate_to_note_edit")
                    // The navigation lambda is handed to the state model, which decides when it
                    // runs. When it does, the same reload request as the tags button is posted
                    // before the note editor opens.
                    highlightStateModel.onNavigateToNoteEdit {
                        highlightStateModel.postValueToEventFlow(EventType.RELOAD_ANNOTATION_REQUESTED)
                        AnnotationNavigationHandler.navigateToNoteEdit(annotationNavController)
                    }
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                CustomActionHighlightButton(
                    text = "",
                    highlighterSize = square,
                    cellWidth = adaptiveGridCellWidth,
                    icon = Icons.Filled.FormatColorText,
                    iconColor = classicTheme.otHighlighterPalette.lightBlue.toColor()
                ) {
                    AnalyticsDelegate.logEvent("highlight_creation","navigate_to_text_style")
                    // Same hand-off as the note action, but no reload request is posted before
                    // opening the text style screen.
                    highlightStateModel.onNavigateToTextStyle {
                        AnnotationNavigationHandler.navigateToTextStyle(annotationNavController)
                    }
                }
            }

            // Each cell is keyed by the highlighter's object id, so a cell keeps its identity when
            // the list changes. The ids must be unique, because lazy grid keys may not repeat. The
            // index that gets logged is the position in highlighters.
            itemsIndexed(highlightStateModel.highlighters, { _, highlighter -> highlighter.GetObjectId() }) { index, it ->
                Highlighter(highlighter = it, cellWidth = adaptiveGridCellWidth, highlighterSize = square)
                {
                    AnalyticsDelegate.logEvent("highlight_creation","select_highlighter",AnalyticsParam("index",index))
                    // Order matters here: the state model applies the highlighter before
                    // onHighlighterChosen reads the annotation for analytics and pops the screen.
                    highlightStateModel.onHighlighterChosen(it)
                    onHighlighterChosen()
                }
            }

            // Offered only when the selection already had a highlight: it deletes that highlight
            // and leaves through the cancel path, so the new one is dropped too.
            if (highlightStateModel.showDeletePreviousHighlight) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    CustomActionHighlightButton(
                        text = stringResource(R.string.delete),
                        highlighterSize = square,
                        cellWidth = adaptiveGridCellWidth,
                        icon = Icons.Filled.Delete,
                        iconColor = QuabeVioTheme.colors.otDestructiveColor
                    ) {
                        // No delete-specific event is logged. After the previous highlight is
                        // deleted, the cancel path logs "cancel", tells the state model to cancel
                        // and pops the screen.
                        highlightStateModel.onDeletePreviousHighlight()
                        onBackPressed()
                    }
                }
            }

            // The create entry navigates with no arguments, so the highlighter creation screen
            // starts without an existing highlighter to edit.
            item(span = { GridItemSpan(maxLineSpan) }) {
                CustomActionHighlightButton(
                    text = stringResource(R.string.create),
                    highlighterSize = square,
                    cellWidth = adaptiveGridCellWidth,
                    icon = Icons.Filled.Add,
                    iconColor = Color(0xFFC5C5CB)
                ) {
                    AnalyticsDelegate.logEvent("highlight_creation","navigate_to_highlighter_create")
                    // The view model reloads the highlighters when this screen resumes, so the one
                    // just created appears in the grid.
                    annotationNavController.navigate(AnnotationScreenRoutes.HighlighterCreationOrEditorScreen.withArgs())
                }
            }
        }
    }
}

/**
 * Action cell sized to cellWidth: an icon in a highlighterSize box above a one-line label that
 * ends in an ellipsis when too long. The whole column is clickable. An empty label still lays out
 * an empty text line, and the icon has no content description.
 */
@Composable
internal fun CustomActionHighlightButton(
    text: String,
    icon: ImageVector,
    iconColor: Color,
    cellWidth: Dp,
    highlighterSize: Dp,
    onClick: () -> Unit
)
{
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(cellWidth)
            .clickable { onClick() },
    ) {
        // The transparent surface only sets the icon's box to the swatch size, so action icons
        // line up with the highlighter swatches in the cells.
        Surface(modifier = Modifier.size(highlighterSize), color = classicTheme.otTransparent)
        {
            Icon(icon, contentDescription = null,tint = iconColor)
        }
        Text(
            text, color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 14.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}

/**
 * Highlighter cell with the same layout as the action cells, but with a rounded colour swatch in
 * place of an icon and the highlighter's name as the label.
 */
@Composable
internal fun Highlighter(
    highlighter: Highlighter,
    cellWidth: Dp,
    highlighterSize: Dp,
    onClick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .width(cellWidth)
            .clickable { onClick() },
    ) {
        // The highlighter's stored colour goes through toColor to become a Compose Color for the
        // swatch.
        val highlightColor = highlighter.getColor()
        Surface(
            modifier = Modifier.size(highlighterSize),
            shape = RoundedCornerShape(4.dp),
            color = highlightColor.toColor()
        ) {}
        // The "name" column must hold a value, because !! throws a NullPointerException when it is
        // null. Long names are cut to one line with an ellipsis.
        Text(
            highlighter.getStringAtColumnNamed("name").value!!, color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 14.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}

/**
 * Fixed 54dp row. The label takes all remaining width through weight(1f), so the two 36dp arrows
 * stay at the right edge.
 */
@Composable
private fun VerseRangeSelector(
    verseLabel: String,
    decreaseVerseRangeEnabled: Boolean,
    onDecreaseVerse: () -> Unit,
    onIncreaseVerse: () -> Unit
)
{
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .height(54.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {

        // The localized prefix and verseLabel are joined with a single space.
        Text(
            text = stringResource(R.string.verse_range_colon) + " " + verseLabel,
            modifier = Modifier.weight(1f),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
        {
            // When decreaseVerseRangeEnabled is false, the down arrow ignores taps and is drawn in
            // the off colour, so the range cannot shrink past what the state model allows.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickable(enabled = decreaseVerseRangeEnabled,
                        onClick = {
                            onDecreaseVerse()
                        }),
                tint = if(decreaseVerseRangeEnabled)
                    QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
                        else QuabeVioTheme.colors.otAnnotationSortIndicatorColorOff
            )
            // The up arrow is always enabled and always uses the on colour; any upper limit on the
            // range is left to increaseVerseRange.
            Icon(
                imageVector = Icons.Default.KeyboardArrowUp,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickable(onClick = {
                        onIncreaseVerse()
                    }),
                tint = QuabeVioTheme.colors.otAnnotationSortIndicatorColorOn
            )
        }
    }
}
