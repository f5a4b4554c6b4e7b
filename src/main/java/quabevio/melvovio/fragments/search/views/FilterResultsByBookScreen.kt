/*
 * Shows the books that search results can be filtered by, with a clear action in the top bar. All
 * data and callbacks come from FilterResultsByBookStateModel: while loading is set a spinner
 * replaces the list, and otherwise each id in books becomes a Book row whose checked state is read
 * from selectedBooks and whose toggles go back through onBookChecked. The screen keeps no state of
 * its own, so selections live only in the state model.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDividerAndActionButton
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTCheckBox
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.search.stateModels.FilterResultsByBookStateModel
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.VerseLocationBase

@Composable
fun FilterResultsByBookScreen(
    bookFilterStateModel: FilterResultsByBookStateModel,
    navController: NavHostController
) {
    // One lambda serves both the system back button and the top bar arrow, so both paths pop the
    // same back stack entry.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }
    BackHandler(onBack = onBackPressed)

    // The bar and the container both fall back to the theme's library background when
    // LocalBackgroundColor is null, so they always match. The clear button passes onClear straight
    // through. Its Modifier.align compiles only because the action slot has a Box scope.
    Scaffold(
        topBar = {
            BasicTopBarWithDividerAndActionButton(
                header = stringResource(id = R.string.book_filter),
                onBackPressed = onBackPressed,
                toolbarBgColor = LocalBackgroundColor.current
                    ?: QuabeVioTheme.colors.otLibraryBackground,
                actionButton = {
                    OTTextOnlyButton(
                        buttonText = stringResource(id = R.string.search_clear).uppercase(),
                        textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        onButtonClick = bookFilterStateModel.onClear,
                        modifier = Modifier.align(Alignment.CenterEnd)
                    )
                }
            )
        },
        containerColor = LocalBackgroundColor.current
            ?: QuabeVioTheme.colors.otLibraryBackground,
    ) { scaffoldPadding ->
        with(bookFilterStateModel) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // The list appears only after the state model clears loading and the screen
                // recomposes.
                if (loading) {
                    LoadingSpinnerInBoxScope(
                        loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                    )
                } else {
                    // Only the list applies scaffoldPadding, which keeps the first row clear of
                    // the top bar.
                    LazyColumn(
                        modifier = Modifier
                            .padding(scaffoldPadding)
                            .fillMaxWidth()
                    ) {
                        // The index is used only for dividers: with three books, dividers follow
                        // indexes 0 and 1 but not 2.
                        itemsIndexed(books) { index, bookId ->
                            Column(
                                verticalArrangement = Arrangement.Top, // Content at top of Column
                                horizontalAlignment = Alignment.Start // Content at start (left) of Column
                            ) {
                                // Selection is worked out again on each recomposition, so a toggle
                                // shows only once onBookChecked updates selectedBooks.
                                Book(
                                    bookId = bookId,
                                    isSelected = selectedBooks.contains(bookId),
                                    onBookSelected = { isSelected ->
                                        onBookChecked(isSelected, bookId)
                                    }
                                )
                                if (index != books.lastIndex) {
                                    OTHorizontalDivider()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
