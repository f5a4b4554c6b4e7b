/*
 * Shows a list of related-content results: a spinner while the results are still null, a message
 * when there are no sections, and otherwise a scrolling list of section headers and item cards.
 * ResourceGuide reads the page, result and font flows from the view model, builds the toolbar and
 * scaffold, and hands the results to relatedContentItems. relatedContentItems walks the sections
 * and calls relatedContentSection for each one, which may add a header and then calls
 * relativeContentCards for the cards. A collapse map owned by ResourceGuide is shared down this
 * chain. Header clicks write to that map, and the list reads it back on each rebuild to choose
 * which sections show their cards.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.scrolling.HideUntilScrolled
import quabevio.melvovio.common.scrolling.KeepScrollPosition
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModelFactory
import quabevio.melvovio.fragments.study.viewModels.IRelatedContentPageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.font.otFontManager
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import unnamed.TextFont

@Composable
fun ResourceGuide(rcPageViewModel: RelatedContentPageViewModel
                  , onItemSelected: (rcItem: IRCItem, section: IRCSection, offset: Offset) -> Unit
                  , containingWindowEnum: ContainingWindowEnum
                  , navController: NavHostController
) {
    // Reading .value here recomposes this function whenever the view state flow emits a new page
    // state, so the flows below are collected from the current page state.
    val rgPageState = rcPageViewModel.resourceGuideViewStateFlow.collectAsStateWithLifecycle().value
    // The initial value is null, and null means no results have arrived yet. The branch at the Box
    // below uses that to show the spinner instead of the empty-results message.
    val rgResultsState = rgPageState.content.collectAsStateWithLifecycle(null)
    // Until the font flow emits, the card text uses the default font from the font manager.
    val rgPageFont = rgPageState.font.collectAsStateWithLifecycle(otFontManager.Instance().GetDefaultFont())
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the factory
    // only runs when no such instance exists yet.
    val rgSubAdViewModel = viewModel<ResourceGuideSubscriptionAdViewModel>(factory = ResourceGuideSubscriptionAdViewModelFactory())

    // LocalBackgroundColor can be null. When it is, the scaffold falls back to the bottom bar
    // background color from the theme.
    var localBkgColor = LocalBackgroundColor.current
    if (localBkgColor == null) {
        localBkgColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor
    }
    val bookRgColor = localBkgColor
    Scaffold(topBar = {
        if (containingWindowEnum != ContainingWindowEnum.SPLIT_WINDOW) {
            // The title comes from the query only when the view model reports a passed query.
            // Otherwise it is the fixed resource guide string.
            val titleText =
                if (rcPageViewModel.checkPassedQuery) rcPageViewModel.query.GetTitle() else stringResource(
                    R.string.resource_guide
                )
            // The back button pops the navigation back stack. In split-window mode there is no
            // toolbar at all, so this button is not shown.
            RGToolbar(
                title = titleText,
                showBackButton = true,
                onBackPressed = { navController.popBackStack() }
            )
        }
    }, containerColor = bookRgColor) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The results state is null only before the first emission. An empty map is a finished
            // result and falls through to the message branch.
            if (rgResultsState.value == null) {
                LoadingSpinner(
                    loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                )
            } else if (rgResultsState.value == null || rgResultsState.value!!.isEmpty()) {
                // Reached when the results map is present but has no sections. An informational
                // message is shown instead of a list.
                val noRgItemsText = stringResource(R.string.rg_open_bible)
                val fontSizeTitle = 18.sp
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp)
                        .align(Alignment.Center),
                    text = noRgItemsText,
                    color = QuabeVioTheme.colors.otThemedText,
                    fontSize = fontSizeTitle,
                    textAlign = TextAlign.Center
                )
            } else {
                // Keyed on the results map, so a new result set starts with an empty map and never
                // carries collapse entries over from older sections. A state map, so a header click
                // builds the list again.
                val collapsed = remember(rgResultsState.value) { mutableStateMapOf<IRCSection, List<IRCItem>>() }

                val listState = rememberLazyListState()
                // Keyed on lastItemIndex, so the FAB is visible again each time the page state
                // reports a different last item index. The scroll helpers below can then hide it.
                var showFab by remember(rgPageState.lastItemIndex) { mutableStateOf(true) }
                // KeepScrollPosition ties the list state to the page state model. Its callback
                // drives showFab, so whether scrolling is happening decides whether the overlay
                // shows.
                KeepScrollPosition(
                    scrollStateModel = rgPageState,
                    lazyListState = listState,
                    setHideUntilScrolled = { isScrolling -> showFab = isScrolling }
                )

                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                        , state = listState
                    ) {
                        relatedContentItems(
                            rcPageViewModel = rcPageViewModel
                            , rgResultsState = rgResultsState
                            , rgSubAdViewModel = rgSubAdViewModel
                            , rgPageFont = rgPageFont
                            , collapsed = collapsed
                            , onItemSelected = onItemSelected
                        )
                    }

                    // Drawn after the LazyColumn inside a Box, so it sits on top of the list. When
                    // it times out, it sets showFab to false.
                    HideUntilScrolled(
                        showFab,
                        LocalBackgroundColor.current ?: QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
                        hideTimedOutShowScreen = { showFab = false }
                    )
                }
            }
        }
    }
}

/**
 * Sections are visited in the map's key order. The position si gives each header both its
 * lazy-list key and its displayed number, which is si + 1.
 */
private fun LazyListScope.relatedContentItems(
    rcPageViewModel: RelatedContentPageViewModel
    , rgResultsState: State<Map<IRCSection, List<IRCItem>>?>
    , rgSubAdViewModel: ResourceGuideSubscriptionAdViewModel
    , rgPageFont: State<TextFont>
    , collapsed: MutableMap<IRCSection, List<IRCItem>>
    , onItemSelected: (rcItem: IRCItem, section: IRCSection, offset: Offset) -> Unit
) {
    rgResultsState.value?.keys?.forEachIndexed { si, s ->
        val items = rgResultsState.value!![s]!!.toTypedArray()
        // A header is only meaningful when there are at least two sections. With a single section,
        // every header is suppressed.
        val showHeader = rgResultsState.value!!.size > 1
        // Categories show on the cards when a query object exists or a passed query is flagged,
        // even if the other is absent.
        val showCategories = rcPageViewModel.query != null || rcPageViewModel.checkPassedQuery
        // A section's entry starts as its full item list and is kept when the LazyColumn content is
        // rebuilt, so a header click that emptied it keeps the section collapsed.
        collapsed.getOrPut(s) { items.asList() }
        with(this) {
            // presentingQuery is true only for a passed query with more than three items. For
            // example, 5 items with a passed query give true, which hides the header. The same 5
            // items without a passed query give false.
            relatedContentSection(
                si
                , items
                , rcPageViewModel
                , rgSubAdViewModel
                , s
                , rgPageFont
                , collapsed
                , showHeader
                , showCategories
                , items.size > 3 && rcPageViewModel.checkPassedQuery
                , onItemSelected
            )
        }

    }
}

private fun LazyListScope.relatedContentSection(si: Int, items: Array<IRCItem>
                                                , rcPageViewModel: RelatedContentPageViewModel
                                                , rgSubAdViewModel: ResourceGuideSubscriptionAdViewModel
                                                , s: IRCSection, font: State<TextFont>
                                                , collapsed: MutableMap<IRCSection, List<IRCItem>>
                                                , showHeader: Boolean, showCategories: Boolean
                                                , presentingQuery: Boolean
                                                , onItemSelected: (rcItem: IRCItem, section: IRCSection, offset: Offset) -> Unit
) {
    // A section counts as collapsed when its map entry is empty. A section that arrived with zero
    // items therefore starts collapsed, but it has no cards to hide anyway.
    var collapse = collapsed[s]!!.isEmpty()
    if (showHeader && !presentingQuery) {
        // The key depends only on the section index, so a header keeps its slot identity across
        // rebuilds as long as the section order is unchanged.
        item("subhead${si}") {
            // The click flips the captured local flag and stores either an empty list or the full
            // item list. Because the map is a state map, this write triggers the list rebuild that
            // adds or removes the cards.
            RCSectionHeader(
                number = si + 1,
                section = s,
                collapsed = collapsed,
                onClick = { section ->
                    collapse = !collapse
                    if (collapse) collapsed[section] = emptyList()
                    else collapsed[section] = items.asList()
                }
            )
        }
    }
    // collapse comes from the section's entry, which a header click empties or refills, so the
    // rebuilt list leaves out the cards of a collapsed section.
    if (!collapse) {
        // The font state is read here as a plain value, so every card in the section uses the font
        // that was current when the list content was built.
        relativeContentCards(items
                            , rcPageViewModel
                            , rgSubAdViewModel
                            , s
                            , font.value
                            , showCategories
                            , onItemSelected
                            , presentingQuery)
    }
}

/**
 * Cards are added with itemsIndexed and no explicit keys, so the lazy list tracks them by position
 * within the section. isQuery passes the presenting-query flag through to each card.
 */
private fun LazyListScope.relativeContentCards(items: Array<IRCItem>
                                                , rcPageViewModel: RelatedContentPageViewModel
                                                , rgSubAdViewModel: ResourceGuideSubscriptionAdViewModel
                                                , s: IRCSection, font: TextFont
                                                , showCategories: Boolean
                                                , onItemSelected: (rcItem: IRCItem, section: IRCSection, offset: Offset) -> Unit
                                                , presentingQuery: Boolean
) {
    // The card shape is read from the theme inside each item, where composition is available.
    itemsIndexed(items) { i, item ->
        RCCard(
            rcPageViewModel,
            rgSubAdViewModel,
            item,
            s,
            font,
            showCategories,
            onItemSelected,
            RoundedCornerShape(QuabeVioTheme.colors.commentaryRoundedCornerSize),
            isQuery = presentingQuery
        )
    }
}
