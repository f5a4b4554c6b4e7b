/*
 * Compose UI for choosing a search range: one composable draws a single filter row, and the other
 * hosts the full screen with a top bar, back handling and the list. The screen owns an edit-mode
 * flag and passes it both to the top-bar action content and to the list content builder. Each row
 * takes the selected and edit-mode flags from its caller and reports taps through its callbacks.
 * While the state model reports loading, a spinner takes the place of the list.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.mainForegroundColor
import unnamed.accentColor

import unnamed.SearchFilter

/**
 * Draws one filter row. A null filter is the whole-range entry and gets no trailing icon. In edit
 * mode a filter that is not a default object gets a delete icon. Every other non-null filter gets
 * an info icon.
 */
@Composable
internal fun SearchRangeFilter(
    filter: SearchFilter?,
    filterSelected: Boolean,
    inEditMode: Boolean,
    onFilterSelected: () -> Unit,
    onEditFilter: () -> Unit,
    onDeleteFilter: () -> Unit,
) {
    // A selected row inverts its colours, putting otWhiteOrBlack text on the accent background.
    val textColor = if (filterSelected)
        QuabeVioTheme.colors.otWhiteOrBlack
    else
        mainForegroundColor(QuabeVioTheme)

    val backgroundColor = if (filterSelected)
        accentColor(QuabeVioTheme)
    else
        QuabeVioTheme.colors.otTransparent

    Row(
        modifier = Modifier
            .background(backgroundColor)
            .clickable(onClick = {
                if (!inEditMode) {
                    // Taps on the row are ignored in edit mode, so editing the list never changes
                    // which range is selected.
                    onFilterSelected()
                }
            })
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The title is read from the filter's "filter_title" column. If the filter is null or that
        // column has no value, the search_whole_bible string is shown instead.
        Text(
            filter?.getStringAtColumnNamed("filter_title")?.value
                ?: stringResource(R.string.search_whole_bible),
            // Make sure that the text doesn't push the X button or info button off screen
            modifier = Modifier.weight(1f),
            color = textColor,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )

        // Add a delete/remove button if this is a custom filter in edit mode
        if (filter != null && inEditMode && !filter.IsADefaultObject()) {
            // This state is remembered only while the edit-mode branch is composed. Leaving edit
            // mode discards it, so an open dialog does not reappear on the next visit.
            val deleteDialog = remember { mutableStateOf(false) }
            Icon(
                imageVector = Icons.Default.RemoveCircle,
                contentDescription = stringResource(R.string.delete),
                modifier = Modifier
                    .size(24.dp)
                    .clickable(
                        onClick = { deleteDialog.value = true }
                    ),
                tint = QuabeVioTheme.colors.otDestructiveColor
            )

            // Confirming closes the dialog before calling onDeleteFilter. Cancel and outside
            // dismissal only close it.
            if (deleteDialog.value) {
                CustomAlertDialog(
                    onDismiss = {
                        deleteDialog.value = false
                    },
                    title =  stringResource(R.string.confirm_delete),
                    text = stringResource(R.string.undoable_action_question),
                    onConfirmButton = {
                        OTTextOnlyButton(
                            buttonText = stringResource(R.string.delete).uppercase(),
                            textColor = QuabeVioTheme.colors.otDestructiveColor,
                            onButtonClick = {
                            deleteDialog.value = false
                            onDeleteFilter()
                        })
                    },
                    onDismissButton = {
                        OTTextOnlyButton(
                            buttonText = stringResource(R.string.cancel).uppercase(),
                            textColor = QuabeVioTheme.colors.otMainForeground,
                            onButtonClick = {
                            deleteDialog.value = false
                        })
                    }
                )
            }
        } else if (filter != null) {// Every filter other than the whole-Bible entry gets an info button
            // The icon is tinted with textColor so it stays visible on the accent background of a
            // selected row. In edit mode this branch is reached only for default filters, and
            // their clicks are suppressed.
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otInfoCircle),
                contentDescription = stringResource(R.string.info),
                modifier = Modifier
                    .clickable(
                        onClick = {
                            if (!inEditMode) {
                                onEditFilter()
                            }
                        }
                    ),
                tint = textColor
            )
        }
    }
}

/**
 * Hosts the range list. Backing out only pops the navigation stack, so any selection must already
 * have been applied through the list content.
 */
@Composable
fun SetSearchRangeScreen(
    rangeStateModel: SetSearchRangeStateModel,
    navController: NavHostController
) {
    // The same lambda serves the system back button and the top bar's back action, so both leave
    // the screen the same way.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }

    // Intercept the back button to go back
    BackHandler(
        onBack = onBackPressed
    )

    // Shared by the Edit/Done button and the list rows, so toggling it in the top bar switches
    // every row between select mode and delete mode.
    val inEditMode = remember { mutableStateOf(false) }

    // If the user is in edit mode and then looks at a filter and deletes it, cancel edit mode
    if (rangeStateModel.customFilters.isEmpty()) {
        // This runs during composition. Once the last custom filter is gone, edit mode turns off,
        // because nothing is left to delete.
        inEditMode.value = false
    }

    Scaffold(
        topBar = {
            BasicTopBarWithShadowAndActionButton(
                header = stringResource(R.string.search_set_search_range),
                onBackPressed = onBackPressed,
            ) {
                // EditDoneButtonContent returns a function that is then invoked with the
                // action-button scope as its receiver.
                EditDoneButtonContent(rangeStateModel, inEditMode)(this)
            }
        },
        containerColor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        Box(
            Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The spinner replaces the list outright, so no rows are clickable while loading.
            if (rangeStateModel.loading) {
                LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            } else {
                // Only the list receives the scaffold padding, which keeps its first row clear of
                // the top bar.
                LazyColumn(
                    modifier = Modifier
                        .padding(scaffoldPadding),
                    content = SetSearchRangeLazyListContent(rangeStateModel, navController, inEditMode)
                )
            }
        }
    }
}
