/*
 * Renders the settings for one related-content sub-section. It shows a fixed top bar with a
 * header, a back control and two switches, and below it a scrollable list of the sub-section's
 * books that can be dragged into a new order, each with its own switch. Values come from
 * RCSubSettingViewModel flows collected as Compose state. Switch changes and moves go to view
 * model methods and are never stored here, so the screen shows new values as the view model emits
 * them. Nothing is drawn until the sub-section flow holds a non-null value.
 */
package com.melvovio.bible.ui.settings.rcSettings.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.getGenericMissingResource
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.ui.settings.rcSettings.data.RCBookWrapper
import com.melvovio.bible.ui.settings.rcSettings.viewModels.RCSubSettingViewModel
import com.melvovio.core.R
import unnamed.BookCover
import unnamed.IconPathHelper
import unnamed.StringFormatHelper

/**
 * This composable shows a list of books
 * And lets you toggle and move them to change their order
 */

@Composable
private fun BooksReorderAndToggle(
    books: List<RCBookWrapper>,
    onBookMoved: (fromIndex: Int, toIndex: Int) -> Unit,
    onBookToggled: (RCBookWrapper, isOn: Boolean) -> Unit
) {
    // One list state is shared by the LazyColumn and the drag-drop state, so both work on the same
    // list.
    val lazyListState = rememberLazyListState()
    // onBookMoved is passed on unchanged, and its parameters are a from index and a to index into
    // books.
    val dragDropState =
        rememberDragDropState(lazyListState = lazyListState, onBookMoved)

    // The haptic handle is read here during composition so that the drag-start callback can give a
    // long-press vibration.
    val haptic = LocalHapticFeedback.current

    // This is just spacing between each book
    val itemSpacing = 16.dp

    // contentPadding and spacedBy both use itemSpacing, so books sit 16dp from the list edges and
    // 16dp from each other.
    LazyColumn(
        modifier = Modifier
            .dragContainer(
                dragDropState = dragDropState,
                onDragStart = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }
            ),
        state = lazyListState,
        contentPadding = PaddingValues(itemSpacing),
        verticalArrangement = Arrangement.spacedBy(itemSpacing)
    ) {
        // Keys are product ids, so Compose keeps each row's state with its book when the order
        // changes, and two books with the same id would make LazyColumn throw. A null contentType
        // puts every row in one type.
        items(
            count = books.size,
            key = { index -> books[index].rcBook.GetProductId() },
            contentType = { null }
        ) { index ->
            val book = books[index]
            // Each row is tied to the drag-drop state and to its current index in books.
            DraggableItem(dragDropState, index) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    BookDescriptionAndToggleSwitch(book, onBookToggled = onBookToggled)
                }
            }
        }
    }
}

/**
 * This composable shows a bookcover, a description (Books title) and a toggle switch.
 */

@Composable
private fun BookDescriptionAndToggleSwitch(
    book: RCBookWrapper,
    onBookToggled: (RCBookWrapper, isOn: Boolean) -> Unit
) {
    // The row fills the width at a fixed 48dp height. The title's weight(1f) gives it whatever
    // space the cover, spacer and switch leave, and a long title ends in an ellipsis after two
    // lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Book cover
        val bookFile =
            BookCover.getCoverFile(book.otDocument)
        // The image path is null when either the cover or its file is missing. The placeholder is
        // picked from the document type, and the product id here comes from otDocument rather than
        // rcBook.
        LibraryImage(
            productId = book.otDocument.GetObjectId(),
            imageData = bookFile?.file?.absolutePath,
            placeholder = getGenericMissingResource(book.otDocument.documentType),
            documentType = book.otDocument.documentType,
            width = 40.dp,
            height = 70.dp
        )

        // Small spacer.
        Spacer(Modifier.width(7.dp))

        // Title of the book
        Text(
            text = book.rcBook.GetTitle()!!,
            modifier = Modifier
                .align(alignment = Alignment.CenterVertically)
                .weight(1f),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // Nothing here writes to enabled, so the switch only moves to a new position once the
        // handler of onBookToggled changes that value.
        OTSwitch(
            checked = book.enabled.value,
            onCheckedChanged = { onBookToggled(book, it) }
        )
    }
}

/**
 * This composable shows a description on the left and a switch on the right.
 */

@Composable
private fun DescriptionAndToggleSwitch(
    description: String,
    switchOn: Boolean,
    onSwitchToggled: (Boolean) -> Unit
) {
    // Both sub-section switches use this row. Its top alignment is overridden for the text, which
    // centers itself vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 16.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // description of the collection or the book
        Text(
            text = description,
            modifier = Modifier
                .align(alignment = Alignment.CenterVertically)
                .weight(1f),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The switch is stateless: switchOn comes from the caller, and each new value goes
        // straight to onSwitchToggled.
        OTSwitch(
            checked = switchOn,
            onCheckedChanged = onSwitchToggled
        )
    }
}

/**
 * This screen lets the user control displaying a sub collection in related content
 * and displaying it with 0 hits
 * This screen also shows the books of this subsection and
 * Let the user re-arrange them
 * And choose to show a book in related content (or not)
 */

@Composable
fun RCSubSettingsView(
    rcSubSettingViewModel: RCSubSettingViewModel,
    onBackPressed: () -> Unit
) {
    // Each collectAsState call subscribes to one view model flow and recomposes this screen
    // whenever that flow emits.
    val subSection = rcSubSettingViewModel.subSection.collectAsState().value
    val books = rcSubSettingViewModel.subSectionBooks.collectAsState().value
    val showSubSectionInRC = rcSubSettingViewModel.showSubSectionInRC.collectAsState().value
    val hideSubSectionWith0Hits = rcSubSettingViewModel.hideSubSectionWith0Hits.collectAsState().value

    // While subSection is null nothing is composed at all, not even the back control.
    subSection?.let {
        // The show resource, a space and the title are joined in that order, and a null title
        // becomes an empty string.
        val subSectionTitle = StringFormatHelper.joinStrings(stringResource(R.string.show), " ", subSection.GetTitle() ?: "")
        // The header, back control and both switches live in topBar, so they stay in place while
        // only the book list scrolls.
        Scaffold(
            modifier = Modifier.clickable(enabled = false, onClick = {}),
            topBar = {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    RCSubSettingsTopBar(
                        header = rcSubSettingViewModel.subSettingTitle ?: "",
                        onBackPressed = onBackPressed
                    )
                    // Whether this subSection shows in related content or not
                    DescriptionAndToggleSwitch(
                        description = subSectionTitle,
                        switchOn = showSubSectionInRC,
                        onSwitchToggled = rcSubSettingViewModel::onShowSubSectionInRCToggled
                    )

                    IconPathHelper.addSpacer(5f, Modifier, currentComposer, 0)

                    // Whether this subSection shows when there are 0 hits or not
                    DescriptionAndToggleSwitch(
                        description = stringResource(R.string.hide_results_with_0_hits),
                        switchOn = hideSubSectionWith0Hits,
                        onSwitchToggled = rcSubSettingViewModel::onHideSubSectionWith0HitsToggled
                    )
                }
            },
            containerColor = QuabeVioTheme.colors.otPopupBackground
        ) { contentPadding ->

            Box(
                modifier = Modifier
                    .padding(top = contentPadding.calculateTopPadding()),
                contentAlignment = Alignment.TopStart,
            ) {

                // Only the top inset from the Scaffold is applied, so the list starts below the
                // top bar. Moves and toggles go directly to view model methods.
                BooksReorderAndToggle(
                    books = books,
                    onBookMoved = rcSubSettingViewModel::onBookMoved,
                    onBookToggled = rcSubSettingViewModel::onShowBookToggled
                )
            }
        }
    }
}
