/*
 * Compose screen for editing a search filter's book range: a top bar with a menu, an editable
 * title row, and a checkable list of books, all read from and reported back to a
 * CreateOrEditSearchRangeStateModel. The screen keeps no filter data itself: it reads title,
 * loading, bookNumbers and selectedBooks, and calls onTitleChanged, onBookChecked, onClearFilter
 * and saveAsNewFilter. For a default filter, book toggles and the clear action open a dialog
 * instead of editing, and title changes are dropped. The dialog's save option and the menu's copy
 * both create a new filter and navigate to this same screen for it.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDividerAndActionButton
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTCheckBox
import quabevio.melvovio.common.OTEditText
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.stateModels.CreateOrEditSearchRangeStateModel
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.SearchFilter
import unnamed.VerseLocationBase

/**
 * One book row whose click sends the inverted selection, so tapping an unselected row calls
 * onBookSelected(true); the checkbox gets the same callback, so row and checkbox report the new
 * state the same way.
 */
@Composable
fun Book(bookId: Int, isSelected: Boolean, onBookSelected: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clickable { onBookSelected(!isSelected) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Falls back to the theme's library background when no background colour is provided
        // through LocalBackgroundColor.
        val libraryBackground = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground
        OTCheckBox(isSelected, onBookSelected, libraryBackground)
        val bookLabel = VerseLocationBase.getBookName(bookId)
        Text(bookLabel, color = QuabeVioTheme.colors.otMainForeground, fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro)
    }
}

@Composable
fun CreateOrEditCustomSearchRangeScreen(
    editStateModel: CreateOrEditSearchRangeStateModel,
    navController: NavHostController
) {
    // System back pops the back stack, the same as the toolbar's back button.
    BackHandler { navController.popBackStack() }
    // Remembered so the dialog's visibility survives recomposition; book toggles and the clear
    // action on a default filter set it, and the dialog's buttons reset it.
    val showCannotEditDefaultFilterDialog = remember { mutableStateOf(false) }
    // Default filters are read-only; attempts to edit them offer saving a copy instead.
    val isDefaultFilter = editStateModel.filter.IsADefaultObject()
    val background = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        topBar = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                BasicTopBarWithDividerAndActionButton(
                    header = editStateModel.title,
                    onBackPressed = { navController.popBackStack() },
                    toolbarBgColor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground,
                    actionButton = {
                        MoreOptions(
                            isDefaultFilter = isDefaultFilter,
                            onClearFilter = editStateModel.onClearFilter,
                            onShowCannotEditDialog = { showCannotEditDefaultFilterDialog.value = true },
                            onSaveAsNewFilter = editStateModel.saveAsNewFilter,
                            navController = navController
                        )
                    }
                )
                EditTitle(
                    title = editStateModel.title,
                    onTitleChanged = { if (!isDefaultFilter) editStateModel.onTitleChanged(it) },
                    isDefaultFilter = isDefaultFilter
                )
            }
        },
        containerColor = background
    ) { paddingValues ->
        Box(contentAlignment = Alignment.TopStart) {
            // While the model is loading, the spinner replaces the book list entirely.
            if (editStateModel.loading) {
                LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
            } else {
                val books = editStateModel.bookNumbers
                LazyColumn(modifier = Modifier.padding(paddingValues).fillMaxWidth()) {
                    itemsIndexed(books) { index, bookId ->
                        Column {
                            Book(
                                bookId = bookId,
                                isSelected = editStateModel.selectedBooks.contains(bookId),
                                onBookSelected = { isChecked ->
                                    AnalyticsDelegate.logEvent("search_book_filter", "toggle_book")
                                    if (isDefaultFilter) {
                                        showCannotEditDefaultFilterDialog.value = true
                                    } else {
                                        editStateModel.onBookChecked(isChecked, bookId)
                                    }
                                }
                            )
                            // Dividers go only between rows: with three books, index 0 and index 1
                            // get one and the last row (index 2) does not.
                            if (index != editStateModel.bookNumbers.lastIndex) {
                                OTHorizontalDivider(Modifier.absolutePadding(left = 16.dp))
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog is composed outside the Scaffold, so it shows over whatever the Scaffold
    // currently displays, including the loading spinner.
    if (showCannotEditDefaultFilterDialog.value) {
        CustomAlertDialog(
            onDismiss = { showCannotEditDefaultFilterDialog.value = false },
            title = stringResource(R.string.search_filter_cannot_be_edited),
            onConfirmButton = {
                OTTextOnlyButton(
                    stringResource(R.string.search_save_as_new_filter),
                    QuabeVioTheme.colors.otMainForeground,
                {
                    // The flag is cleared first so the dialog is gone before the copy is made and
                    // the new screen is pushed.
                    showCannotEditDefaultFilterDialog.value = false
                    val newFilter = editStateModel.saveAsNewFilter()
                    // navigate pushes a new edit screen for the copy on top of this one, so going
                    // back returns to the default filter's screen.
                    navController.navigate(SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.withArgs(newFilter))
                })
            },
            onDismissButton = {
                OTTextOnlyButton(stringResource(R.string.cancel), QuabeVioTheme.colors.otMainForeground, {
                    showCannotEditDefaultFilterDialog.value = false
                })
            }
        )
    }
}

/**
 * Header row holding a label and the title field; the field is disabled for default filters.
 */
@Composable
private fun EditTitle(title: String, onTitleChanged: (String) -> Unit, isDefaultFilter: Boolean) {
    Row(
        modifier = Modifier
            .background(QuabeVioTheme.colors.otSecondaryBackground)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(stringResource(R.string.search_filter_range_title), color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 18.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
        val libraryBackground = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground
        OTEditText(
            text = title,
            textChanged = onTitleChanged,
            bgColor = libraryBackground,
            placeholder = stringResource(R.string.annotations_tap_to_edit_title),
            enabled = !isDefaultFilter
        )
    }
}

/**
 * An extension on BoxScope so it can align itself to the end of the box it is placed in, here the
 * top bar's action slot.
 */
@Composable
fun BoxScope.MoreOptions(
    isDefaultFilter: Boolean,
    onClearFilter: () -> Unit,
    onShowCannotEditDialog: () -> Unit,
    onSaveAsNewFilter: () -> SearchFilter,
    navController: NavHostController
) {
    // Dropdown visibility is kept locally, separate from the screen's dialog flag.
    val showDropdown = remember { mutableStateOf(false) }
    Box(modifier = Modifier.align(Alignment.CenterEnd).absolutePadding(right = 16.dp),
        contentAlignment = Alignment.TopStart) {
        Icon(Icons.Default.MoreHoriz, stringResource(R.string.more),
            modifier = Modifier.clickable { showDropdown.value = true },
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3)
        CommonDropdownMenu(showDropdown.value, onDismissRequest = { showDropdown.value = false }) {
            // Copy is not gated on isDefaultFilter, so any filter, default or custom, can be
            // duplicated and opened for editing.
            CommonDropDownMenuItem(stringResource(R.string.copy), Icons.Default.ContentCopy, {
                showDropdown.value = false
                val newFilter = onSaveAsNewFilter()
                navController.navigate(SearchBookContentScreenRoutes.CreateOrEditCustomSearchRangeScreen.withArgs(newFilter))
            })
            // Logs the clear attempt before the default check, so attempts on default filters are
            // counted too.
            CommonDropDownMenuItem(stringResource(R.string.search_clear), Icons.Default.Clear, {
                AnalyticsDelegate.logEvent("search_book_filter", "clear")
                showDropdown.value = false
                // Clearing a default filter is routed to the screen's dialog through
                // onShowCannotEditDialog instead of changing it.
                if (isDefaultFilter) {
                    onShowCannotEditDialog()
                } else {
                    onClearFilter()
                }
            })
        }
    }
}
