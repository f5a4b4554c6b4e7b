/*
 * Shows a full-screen list of past search events taken from a SearchHistoryStateModel, with a top
 * bar whose clear action asks for confirmation before deleting the history. Picking a row hands
 * that event to the state model and then pops the back stack; system back and the top-bar back
 * arrow also pop. Whether the dialog is shown is remembered state local to the top bar. The event
 * list, the delete action and the loading flag come from the state model. Analytics records
 * whether a clear was confirmed or cancelled.
 */
package quabevio.melvovio.fragments.search.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.CommonRowMenuItem
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.search.stateModels.SearchHistoryStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.analytics.AnalyticsParam

@Composable
fun SearchHistory(
    historyStateModel: SearchHistoryStateModel,
    navController: NavHostController,
) {
    // Overrides system back so it pops this NavHostController's stack, the same as the top-bar
    // back arrow.
    BackHandler {
        navController.popBackStack()
    }

    // A null value from LocalBackgroundColor falls back to the theme's library background.
    val backgroundColor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        containerColor = backgroundColor,
        topBar = {
            var showClearDialog by remember { mutableStateOf(false) }
            BasicTopBarWithShadowAndActionButton(
                stringResource(id = R.string.search_search_history),
                onBackPressed = {
                    navController.popBackStack()
                }
            ) {
                // This button only opens the dialog. Nothing is deleted until the dialog's confirm
                // button is pressed.
                OTTextOnlyButton(
                    buttonText = stringResource(id = R.string.search_clear).uppercase(),
                    textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    onButtonClick = {
                        showClearDialog = true
                    },
                )
            }

            if (showClearDialog) {
                // Each way out of the dialog sets showClearDialog back to false, which closes it.
                // Confirm closes it first, then calls onDeleteHistory, then logs confirmed=true.
                // Cancel logs confirmed=false. A dismiss through onDismiss logs no event.
                CustomAlertDialog(
                    onDismiss = {
                        showClearDialog = false
                    },
                    title = stringResource(id = R.string.search_clear_search_history),
                    text = stringResource(id = R.string.search_clear_search_question),
                    onConfirmButton = {
                        OTTextOnlyButton(
                            buttonText = stringResource(id = R.string.search_clear).uppercase(),
                            textColor = QuabeVioTheme.colors.otDestructiveColor,
                            onButtonClick = {
                                showClearDialog = false
                                historyStateModel.onDeleteHistory()
                                AnalyticsDelegate.logEvent(
                                    "search_history",
                                    "clear",
                                    AnalyticsParam("confirmed", true)
                                )
                            }
                        )
                    },
                    onDismissButton = {
                        OTTextOnlyButton(
                            buttonText = stringResource(id = R.string.cancel).uppercase(),
                            textColor = QuabeVioTheme.colors.otMainForeground,
                            onButtonClick = {
                                showClearDialog = false
                                AnalyticsDelegate.logEvent(
                                    "search_history",
                                    "clear",
                                    AnalyticsParam("confirmed", false)
                                )
                            }
                        )
                    }
                )
            }
        }
    ) {

        // The Box holds the list and the loading spinner in the same layer, so the spinner can
        // draw over the list.
        Box(contentAlignment = Alignment.TopStart) {
            // padding(it) applies the Scaffold's inner padding so that the first rows are not
            // hidden under the top bar.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
            ) {
                // Brings searchEvents, onSearchEventSelected and loading from the state model into
                // scope for the item builders below.
                with(historyStateModel) {
                    items(searchEvents) { searchEvent ->
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // If "display_string" has no value, the row title is an empty string
                            // instead of null.
                            val displayString =
                                searchEvent.getStringAtColumnNamed("display_string").value
                                    ?: ""
                            val filter = searchEvent.findFilter()
                            // A filter titled "Gospels" shows "Gospels" as the subtext. With no
                            // filter, or a filter without a title, the subtext is the whole_bible
                            // string.
                            val scopeString = filter?.getStringAtColumnNamed("filter_title")?.value ?: stringResource(R.string.whole_bible)
                            // On click the event goes to onSearchEventSelected before the back
                            // stack is popped, so the state model gets the selection before this
                            // screen is left.
                            CommonRowMenuItem(
                                itemName = displayString,
                                onClick = {
                                    onSearchEventSelected(searchEvent)
                                    navController.popBackStack()
                                },
                                subText = scopeString,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = 16.dp,
                                        vertical = 8.dp,
                                    )
                            )
                            // The 16dp left inset lines the divider up with the row's 16dp
                            // horizontal padding.
                            OTHorizontalDivider(
                                modifier = Modifier.absolutePadding(left = 16.dp)
                            )
                        }
                    }
                    // When there are no events, one item with empty content is added, so the list
                    // holds a single blank entry.
                    if (searchEvents.isEmpty()) {
                        item {
                        }
                    }
                }
            }

            // The spinner is drawn after the list, so while loading is true it appears on top of
            // any rows already shown.
            if (historyStateModel.loading) {
                LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}
