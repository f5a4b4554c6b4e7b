/*
 * Draws the top bar of the split-screen library pane, choosing which bar to show from the route of
 * the last visible back-stack entry and the type of the view model passed in. SplitParallelTopBar
 * is the entry point. It reads state flows from a LibrarySplitViewModel or a BibleWebViewViewModel
 * and passes plain values and callbacks to RootSplitLibraryTopBar,
 * SplitLibraryBookSetManagementTopBar or BibleWebViewTopBarParallel. User choices travel back
 * through those callbacks into the view model or the NavHostController, and the model's new state
 * then recomposes the bar. Only the open or closed state of the dropdowns is held locally, inside
 * the root bar.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.verseChooser.VerseChooserLauncher
import quabevio.melvovio.common.verseChooser.views.navigation.VerseChooserRoutes
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryScreenRoutes
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.study.views.BibleWebViewTopBarParallel
import quabevio.melvovio.themes.QuabeVioTheme

import core.otBook.library.otLibrary

import unnamed.AppNavigator

/**
 * Shows the current filter and sort and reports choices through onFilterChange and onSortChange.
 * It never changes curFilter or curSort itself, so the caller must feed the new values back before
 * the labels and highlights move.
 */
@Composable
fun RootSplitLibraryTopBar(
    curFilter: LibraryFilter,
    filterList: List<LibraryFilter>,
    filterListCount: Map<Long,Int>,
    curSort: String,
    sortList: List<Pair<Int,String>>,
    onFilterChange: (LibraryFilter) -> Unit,
    onSortChange: (Int) -> Unit,
) {
    // Each flag is remembered per composition, so it survives recomposition but resets to closed
    // when this bar leaves the composition, for example when the route switches to another top
    // bar.
    var isFiltersExpanded by remember { mutableStateOf(false) }
    // The sort menu has its own flag, so the filter and sort menus open and close independently of
    // each other.
    var isSortExpanded by remember { mutableStateOf(false) }


    Row(
        modifier = Modifier
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // Both halves of the bar use weight 1f, so the filter and sort controls each get half of
        // the width. Long labels are cut with an ellipsis instead of pushing the other half aside.
        Row(
            modifier = Modifier
                .weight(1f)
                .absolutePadding(20.dp, 5.dp, 5.dp, 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole icon-and-label row is the tap target that opens the filter menu, and the
            // menu is anchored inside this row.
            Row(
                modifier = Modifier.clickable { isFiltersExpanded = true },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(QuabeVioTheme.icons.otFilter),
                    contentDescription = stringResource(id = R.string.library_filter_title),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteCC,
                )

                Text(
                    text = curFilter.title,
                    color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Height is capped at 415.dp so a long filter list scrolls inside the menu; the
                // sort menu below has no such cap.
                CommonDropdownMenu(
                    expanded = isFiltersExpanded,
                    onDismissRequest = { isFiltersExpanded = false },
                    modifier = Modifier.heightIn(max = 415.dp),
                ) {
                    // Selection is matched by title, not objectId, so every filter whose title
                    // equals the current filter's title is drawn highlighted. A click closes the
                    // menu first and then reports the chosen filter.
                    filterList.forEach { library ->
                        DropdownMenuItem(
                            onClick = {
                                isFiltersExpanded = false
                                onFilterChange(library)
                            },
                            modifier = Modifier.background(
                                color = if (curFilter.title == library.title) QuabeVioTheme.colors.otAccentColor else Color.Transparent
                            )
                        ) {
                            // The all-books filter shows the localized R.string.all text in the
                            // menu, while the label above still shows curFilter.title and the
                            // highlighting still compares raw titles.
                            val txtValue = if (library.filterType == LibraryFilterType.FilterTypeAllBooks)
                                stringResource(id = R.string.all)
                            else
                                library.title
                            Text(
                                text = txtValue,
                                color = if (curFilter.title == library.title) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otBlackOrWhiteDE,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro
                            )
                            // A count appears only when filterListCount has an entry under this
                            // filter's objectId. For example, with 7 mapped to 12, the filter with
                            // objectId 7 shows 12 right-aligned and filters without an entry show
                            // only their title.
                            if (filterListCount.containsKey(library.objectId)) {
                                // Keeps at least 20.dp between the title and the count.
                                Spacer(Modifier.defaultMinSize(minWidth = 20.dp))
                                Text(
                                    text = "${filterListCount[library.objectId]}",
                                    modifier = Modifier.fillMaxWidth(1f),
                                    color = if (curFilter.title == library.title) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otGrayOrWhite,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                    textAlign = TextAlign.Right,
                                )
                            }
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .weight(1f)
                .absolutePadding(0.dp, 5.dp, 0.dp, 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        )
        {
            // The sort control is left out for favorites filter types, which leaves this half of
            // the bar empty while it still takes its weighted width.
            if (!LibraryFilterType.isFavoritesFilterType(curFilter.filterType)) {
                Row(
                    modifier = Modifier.clickable { isSortExpanded = true },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(QuabeVioTheme.icons.otSort),
                        contentDescription = stringResource(id = R.string.sort),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                    )

                    Text(
                        text = curSort,
                        color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    CommonDropdownMenu(
                        expanded = isSortExpanded,
                        onDismissRequest = { isSortExpanded = false },
                    ) {
                        // Highlighting compares the display string curSort with each pair's label,
                        // but a click reports the pair's Int value. curSort must therefore use the
                        // same wording as the labels for the current sort to be highlighted.
                        sortList.forEach { sort ->
                            DropdownMenuItem(
                                onClick = {
                                    isSortExpanded = false
                                    onSortChange(sort.first)
                                },
                                modifier = Modifier.background(
                                    color = if (curSort == sort.second) QuabeVioTheme.colors.otAccentColor else Color.Transparent
                                )
                            ) {
                                Text(
                                    text = sort.second,
                                    color = if (curSort == sort.second) QuabeVioTheme.colors.otWhiteOrBlack else QuabeVioTheme.colors.otBlackOrWhiteDE,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a back arrow, a centered book-set title and an optional search icon. It holds no state and
 * only forwards taps to its callbacks.
 */
@Composable
fun SplitLibraryBookSetManagementTopBar(
    bookSetTitle: String,
    onBackPressed: () -> Unit,
    showSearchIcon: Boolean,
    onSearchPressed: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back icon
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.back),
            modifier = Modifier.clickable { onBackPressed() },
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3,
        )

        // BookSet Title
        Text(
            text = bookSetTitle,
            modifier = Modifier
                .absolutePadding(10.dp, 0.dp, 0.dp, 0.dp)
                .weight(1f),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // Search icon (conditional)
        if (showSearchIcon) {
            // When this icon is hidden nothing takes its place, so the weighted title stretches to
            // the end and its centered text shifts to the right.
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otSearch),
                contentDescription = stringResource(id = R.string.search),
                modifier = Modifier.clickable { onSearchPressed() },
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        }
    }
}

/**
 * Renders nothing unless a branch below matches both the route and the model type. A null model, a
 * model of the wrong type or an unlisted route all give an empty bar.
 */
@Composable
fun SplitParallelTopBar(
    visibleEntries: List<NavBackStackEntry>,
    model: ViewModel?,
    controller: NavHostController?
){
    // Only the last visible entry counts. With no entries, or with no controller, the function
    // returns before reading any composition locals.
    val currentDestination = visibleEntries.lastOrNull()?.destination ?: return
    val navController = controller ?: return
    // Context and orientation are read here, in composable scope, because the onTitleClick lambda
    // runs outside composition and cannot read LocalContext or LocalConfiguration itself.
    val context = LocalContext.current
    val orientation = LocalConfiguration.current.orientation
    
    // Routes are matched by substring and the first true branch wins. Branch order therefore
    // decides the bar when the current route contains more than one of these route strings.
    when {
        // BookSet search screen top bar
        currentDestination.route?.contains(SplitLibraryScreenRoutes.SplitLibraryBookSetSearchScreen.route) == true && model is LibrarySplitViewModel -> {
            val model = model
            // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. A
            // null book set gives an empty title.
            val currentBookSet = model.currentDisplayBookSet.collectAsStateWithLifecycle().value
            val bookSetTitle = currentBookSet?.title ?: ""

            // Back clears the search-screen data in the model before popping. The search icon is
            // hidden because this is already the search screen.
            SplitLibraryBookSetManagementTopBar(
                bookSetTitle = bookSetTitle,
                onBackPressed = {
                    model.cleanupBookSetSearchScreen()
                    controller.popBackStack()
                },
                showSearchIcon = false,
                onSearchPressed = {}
            )
        }

        // BookSet screen top bar
        currentDestination.route?.contains(SplitLibraryScreenRoutes.SplitLibraryBookSetScreen.route) == true && model is LibrarySplitViewModel -> {
            val model = model
            val currentBookSet = model.currentDisplayBookSet.collectAsStateWithLifecycle().value
            val bookSetTitle = currentBookSet?.title ?: ""

            // Back clears the book-set display data before popping, and the search icon pushes the
            // book-set search route on top of this screen.
            SplitLibraryBookSetManagementTopBar(
                bookSetTitle = bookSetTitle,
                onBackPressed = {
                    model.cleanupBookSetScreenDisplayData()
                    controller.popBackStack()
                },
                showSearchIcon = true,
                onSearchPressed = { controller.navigate(SplitLibraryScreenRoutes.SplitLibraryBookSetSearchScreen.route) }
            )
        }

        // Split library root top bar
        currentDestination.route?.contains(SplitLibraryScreenRoutes.SplitLibraryMainScreen.route) == true && model is LibrarySplitViewModel ->{
            val model = model
            // These five flows use collectAsState, which keeps collecting while in composition
            // whatever the lifecycle state, unlike the other branches.
            val curFilter = model.curFilter.collectAsState().value
            val availableFilters = model.availableFilters.collectAsState().value
            val filterCounts = model.filterCounts.collectAsState().value
            val curSort = model.curSort.collectAsState().value
            val availableSorts = model.availableSorts.collectAsState().value
            
            // curSort is turned into its display string here because RootSplitLibraryTopBar
            // matches the highlighted sort by label. availableSorts becomes a list of value and
            // label pairs.
            RootSplitLibraryTopBar(
                curFilter = curFilter,
                filterList = availableFilters,
                filterListCount = filterCounts,
                curSort = model.sortValueToString(curSort),
                sortList = availableSorts.toList(),
                onFilterChange = { filter -> model.onFilterChange(filter) },
                onSortChange = { sort -> model.onSortChange(sort) }
        )}

        // Bible web view top bar
        currentDestination.route?.contains(BibleWebViewRoutes.BibleWebView.route) == true && model is BibleWebViewViewModel -> {
            val model = model
            // webViewData may itself be null, so every value derived from it below can be null as
            // well.
            val webViewData = model.webViewData?.collectAsStateWithLifecycle()?.value
            // The book id comes from the verse location's document when there is one, and
            // otherwise from the reader's product id.
            val bookId = webViewData?.verseLocationWebViewData?.doc?.GetObjectId() ?: webViewData?.readerCoreInterface?.GetProductId()
            // The title prefers the verse text. If that is null it falls back to the library
            // document's title looked up by bookId, and it stays null when both are missing.
            val curBook = webViewData?.verseLocationWebViewData?.getVerseAsText()
                ?: bookId?.let { otLibrary.getInstance().getDocument(it)?.GetTitle() }
            
            // onTitleClick opens the verse chooser at the center of the tapped title's rectangle.
            // The picker route carries window 2 and the book id, or -1L when no id is known, and
            // the launching window id falls back to 2 when webViewData has none.
            BibleWebViewTopBarParallel(
                title = curBook,
                onBackPressed = {
                    val webViewDataModel = webViewData
                    if (webViewDataModel?.readerCoreInterface?.CanGoBack() == true) {
                        // Steps back within the reader's own history and leaves the split back
                        // stack untouched.
                        webViewDataModel.readerCoreInterface.GoBack()
                    } else {
                        // This branch is taken only when the reader cannot step back inside its
                        // own history. It closes window 2 in the navigator (drops its history pointer)
                        // before popping this screen off the split back stack.
                        AppNavigator.getInstance().removePointer(2)
                        navController.popBackStack()
                    }
                },
                onTitleClick = { rect ->
                    val verseChooserLauncher = VerseChooserLauncher()
                    val otParallelReaderPath = VerseChooserRoutes.VerseChooserPickerRoute.withArgs(2, bookId ?: -1L)
                    verseChooserLauncher.launchVerseChooser(
                        startDestination = otParallelReaderPath,
                        launchedFromWindowId = webViewData?.windowId ?: 2,
                        verseChooserOffset =  rect.center,
                        orientation = orientation,
                        context = context
                    )
                },
            )
        }


    }
}
