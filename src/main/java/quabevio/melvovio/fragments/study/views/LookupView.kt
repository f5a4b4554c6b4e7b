/*
 * Renders a searchable list of entities in a scaffold whose top bar is a search bar bound to the
 * state model's query and its change callback. Tapping an entity logs an analytics event, then
 * navigates to related content using the entity's title. An overlay from HideUntilScrolled masks
 * the list until KeepScrollPosition restores the saved scroll offset or the overlay times out. The
 * search bar's window bounds are recorded so that, when the model asks for the tutorial, a popup
 * label can be placed at the bar's center.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.scrolling.HideUntilScrolled
import quabevio.melvovio.common.scrolling.KeepScrollPosition
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.views.common.SearchBar
import quabevio.melvovio.fragments.study.models.LookupStateModel
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.tutorials.common.StandAloneTutorialLabel
import core.otFoundation.analytics.AnalyticsParam
import java.util.Locale

@Composable
fun LookupView(
    lookupStateModel: LookupStateModel,
    navController: NavHostController,
) {
    // Holds Rect.Zero until the bar is first positioned, so a tutorial shown before then anchors
    // its label at the window origin.
    val searchBarRect = remember { mutableStateOf(Rect.Zero) }

    Scaffold(
        modifier = Modifier.imePadding(),
        containerColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
        topBar = {
            SearchBar(
                text = lookupStateModel.query,
                textChanged = lookupStateModel.onQueryChanged,
                modifier = Modifier.onGloballyPositioned {
                    // Bounds are only taken while the layout is attached, so a detached pass
                    // cannot overwrite the last good rectangle.
                    if (it.isAttached) {
                        searchBarRect.value = it.boundsInWindow()
                    }
                },
                bgColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor
            )
        },
    ) { innerPadding ->
        val lazyListState = rememberLazyListState()
        val lastItemIndex = lookupStateModel.lastItemIndex

        // Keyed on lastItemIndex, so whenever the list's length changes the flag is recreated as
        // true and the list is masked again until scroll restoration finishes.
        val hideUntilScrolled = remember(lastItemIndex) { mutableStateOf(true) }

        // Store the last scroll position for this tab and switch to it when the user switches back
        KeepScrollPosition(
            scrollStateModel = lookupStateModel,
            lazyListState = lazyListState,
            setHideUntilScrolled = { hideUntilScrolled.value = it }
        )

        Box {
            LazyColumn(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
                state = lazyListState
            ) {
                // Items are keyed by object id, so an item's state follows its entity when the
                // list reorders. LazyColumn rejects duplicate keys, so two entities with the same
                // id would fail here.
                itemsIndexed(lookupStateModel.entities, key = { _, entity ->
                    entity.GetObjectId()
                }) { index, entity ->
                    Column {

                        // The event is logged before navigating. Its item_id is "e" followed by
                        // the object id, so id 42 becomes "e42". The route argument is the title,
                        // not the id.
                        EntityItem(item = entity, onClick = {
                            AnalyticsDelegate.logEvent(
                                "study_center",
                                "drill_in",
                                AnalyticsParam(
                                    "tab",
                                    "lookup"
                                ),
                                AnalyticsParam(
                                    "type",
                                    when (entity.GetEntityType()) {
                                        // Numeric entity type codes map to analytics labels here;
                                        // any code outside 1 to 5 is reported as "unknown".
                                        1 -> "people"
                                        2 -> "places"
                                        3 -> "thing"
                                        4 -> "event"
                                        5 -> "topics"
                                        else -> "unknown"
                                    }
                                ),
                                AnalyticsParam(
                                    "item_id",
                                    String.format(Locale.getDefault(), "e%d", entity.GetObjectId())
                                ),
                                AnalyticsParam("level", "1")
                            )
                            navController.navigate(ResourceGuideRoutes.RelatedContentScreen.withArgs(topic = entity.GetTitle()))
                        })

                        // A divider goes only between items. The last entity gets none, so a
                        // single-entity list shows no divider.
                        if (index != lookupStateModel.entities.lastIndex) {
                            HorizontalDivider(
                                modifier = Modifier.fillMaxWidth(),
                                color = QuabeVioTheme.colors.otResourceGuideDividerColor
                            )
                        }
                    }
                }
            }

            // Declared after the LazyColumn in the same Box, so it draws on top of the list. When
            // its timeout fires, it clears the flag so the list appears even if restoration never
            // does.
            HideUntilScrolled(
                hide = hideUntilScrolled.value,
                color = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
                hideTimedOutShowScreen = { hideUntilScrolled.value = false },
            )
        }
    }

    // Composed outside the Scaffold, so the popup reads whatever search bar bounds were last
    // recorded.
    if (lookupStateModel.showLookupTutorial) {
        LookupTutorial(
            searchBarRect = searchBarRect.value,
            onTutorialShown = lookupStateModel.onTutorialShown
        )
    }
}

@Composable
private fun LookupTutorial(
    searchBarRect: Rect,
    onTutorialShown: () -> Unit,
) {
    // Back press and outside taps both route to onTutorialShown. The popup leaves composition only
    // once the model's showLookupTutorial turns false.
    Popup(
        onDismissRequest = onTutorialShown,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            excludeFromSystemGesture = true,
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The label and callback are passed positionally after the label, with the anchor at
            // the search bar rectangle's center.
            StandAloneTutorialLabel(
                label = stringResource(R.string.tutorial_split_lookup_search),
                searchBarRect.center,
                onTutorialShown
            )
        }
    }
}
