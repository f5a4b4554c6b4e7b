/*
 * Builds the Compose screens of a chooser that steps from books to chapters to verses and reports
 * when a node has been picked. VerseChooser hosts a navigation graph that waits on a "loading"
 * route until the view model's state flow holds a value, then opens "tocpage" and fades out a
 * cover box. Each tocpage entry builds VerseChooserPage, which gets its own page view model from a
 * factory seeded with the state's current node, level and productId. It collects that model's node
 * list and the grid, shaded and canonical-order flags, then draws the title bar, an optional
 * current-reading header and MultiChooserList. MultiChooserList splits the nodes into sections,
 * and VerseChooserList draws each section as a collapsible grid of VersifiedGridButton or a list
 * of VersifiedListItem, whose clicks travel back up as nodeSelected or forceNavigate calls.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.coreExtensions.NodeItemType
import quabevio.melvovio.common.coreExtensions.getNodeType
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.nonScaledSp
import quabevio.melvovio.common.verseChooser.models.CurrentNavigationNodes
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserPageViewModel
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.common.verseChooser.viewmodels.VerseChooserPageViewModelFactory
import quabevio.melvovio.themes.QuabeVioTheme
import core.otBook.location.otVerseLocation
import unnamed.DictionaryBrowser
import unnamed.ReferenceItem

/**
 * Card with a caption above a current value, used for the chapter and verse boxes of the reading
 * header; the caller's modifier, including its size, padding and click handler, goes on the Card
 * itself.
 */
@Composable
private fun ChooserHeaderButton(title: String, curVal: String, modifier: Modifier = Modifier) {

    Card(modifier = modifier) {

        Surface(color = QuabeVioTheme.colors.otPopupBackground) {

            Column() {

                Text(text = title, color = QuabeVioTheme.colors.otWhiteOrBlack)
                Text(text = curVal, color = QuabeVioTheme.colors.otMainForeground)

            }

        }

    }

}

/**
 * Header shown at book level for Bibles: the parent title, then chapter and verse boxes that stay
 * blank when their node or its location is null. Each box hands over the node one level above the
 * level it names, for example the book node with Chapter, and a tap does nothing while that node
 * is null.
 */
@Composable
private fun CurrentReadingChooserHeader(parentNode: ReferenceItem?, chapterNode: ReferenceItem?, verseNode: ReferenceItem?, onNodeSelected: (node: ReferenceItem, level: VerseChooserLevel) -> Unit) {

    Surface(color = QuabeVioTheme.colors.otAccentColor) {

        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(6.dp)
        ) {

            Text(text = parentNode?.GetTitle() ?: "", modifier = Modifier.padding(horizontal = 8.dp), color = QuabeVioTheme.colors.otWhiteOrBlack, fontFamily = QuabeVioTheme.typography.sourceSansPro, fontSize = 16.nonScaledSp)

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                // fillMaxWidth(0.5f) takes half the row and the verse box fills the rest, so they
                // split it evenly; inner padding of 4dp on each side leaves an 8dp gap between
                // them, while the outer edges get 6dp.
                ChooserHeaderButton(title = stringResource(R.string.chapter),
                    curVal = (chapterNode?.getVerseLocation()?.chapter?.toString() ?: ""),
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .padding(PaddingValues(6.dp, 6.dp, 4.dp, 6.dp))
                        .clickable { parentNode?.let { onNodeSelected(it, VerseChooserLevel.Chapter) } })

                ChooserHeaderButton(title = stringResource(R.string.verse),
                    curVal = (verseNode?.getVerseLocation()?.verse?.toString() ?: ""),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(PaddingValues(4.dp, 6.dp, 6.dp, 6.dp))
                        .clickable { chapterNode?.let { onNodeSelected(it, VerseChooserLevel.Verse) } })

            }

        }

    }

}

/**
 * Plain title row with a 10dp bottom gap; it keeps no state and handles no clicks.
 */
@Composable
private fun DictionaryHeaderRow(title: String) {

    Row(
        modifier = Modifier
            .padding(5.dp, 5.dp, 0.dp, 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        Text(text = title, color = QuabeVioTheme.colors.otMainForeground, fontSize = 17.sp)

    }

}

/**
 * Section header whose whole width calls onClick; flipping any collapse flag is the caller's job.
 * isCollapsed true shows an expand-more arrow and false an expand-less arrow, while null shows
 * none, for a heading that cannot be collapsed.
 */
@Composable
private fun HeaderRow(title: String, isCollapsed: Boolean?, onClick: () -> Unit) {

    Column(modifier = Modifier
        .fillMaxWidth()
        .clickable {
            onClick()
        }) {

        // Divider above every header separates consecutive sections in the grid.
        Divider(color = QuabeVioTheme.colors.otBlackOrWhite42)

        // Fixed 48dp height keeps headers the same size whatever the title, and the 20dp end
        // padding keeps the arrow off the edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(5.dp, 0.dp, 20.dp, 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(text = title, color = QuabeVioTheme.colors.otMainForeground)

            when (isCollapsed) {

                true -> Icon(
                    painter = painterResource(id = R.drawable.ic_expand_more_24dp),
                    contentDescription = "closed arrow",
                    tint = QuabeVioTheme.colors.otDisplaySettingsForeground
                )

                false -> Icon(
                    painter = painterResource(id = R.drawable.ic_expand_less_grey_24dp),
                    contentDescription = "open arrow",
                    tint = QuabeVioTheme.colors.otDisplaySettingsForeground
                )

                null ->
                {}

            }

        }

    }

}

/**
 * Splits nodeList into sections and draws each one through VerseChooserList. At Book level the
 * split goes by node type into general, introduction, Old Testament and New Testament sections. At
 * other levels, dictionaries get one flat list, while other documents get an introduction section
 * in grid mode plus a general section headed by parentTitle. Both callbacks take only the node,
 * and the caller attaches the level.
 */
@Composable
private fun MultiChooserList(isGrid: Boolean, isDictionary: Boolean, isShaded: Boolean, isCanonical: Boolean, isBible: Boolean, verseChooserLevel: VerseChooserLevel, nodeList: List<ReferenceItem>, activeLocation: CurrentNavigationNodes?, parentTitle: String, onFoward: (node: ReferenceItem) -> Unit, onForceNavigate: (node: ReferenceItem) -> Unit) {

    // In grid mode the whole column scrolls, and each LazyVerticalGrid inside it is capped by
    // heightIn in VerseChooserList, since a lazy grid measured with infinite height throws. In
    // list mode no scroll is added here, because LazyColumn scrolls on its own.
    var grid: Modifier = Modifier

    if (isGrid)
        grid = Modifier.verticalScroll(rememberScrollState())

    Column(modifier = grid) {

        when (verseChooserLevel)
        //region Books
        {

            // Books go through a fixed order: optional sorting, one general list, then in grid
            // mode up to three collapsible sections.
            VerseChooserLevel.Book -> {

                // Bible books outside the grid and not in canonical order are listed by title
                val books =
                    remember(isGrid, isCanonical, isBible) { if (!isGrid && !isCanonical && isBible) nodeList.sortedWith { first, second -> compareValues(first.GetTitle(), second.GetTitle()) } else nodeList }

                // In list mode every book passes this filter, so the books appear as one flat list
                // with no headers; in grid mode only General-type books land here and the rest go
                // to the sections below.
                val generalItems = remember(books, isGrid) {
                    books.filter {
                        (it.getNodeType() == NodeItemType.General || !isGrid)
                    }
                }

                // The introduction, Old Testament and New Testament lists are drawn only by the
                // grid branch below.
                val introductionItems =
                    remember(books) { books.filter { it.getNodeType() == NodeItemType.Introduction } }

                val oldTestamentItems =
                    remember(books) { books.filter { it.getNodeType() == NodeItemType.OldTestament } }

                val newTestamentItems =
                    remember(books) { books.filter { it.getNodeType() == NodeItemType.NewTestament } }

                // Sections start expanded, and these flags survive recomposition but not the page
                // leaving composition.
                val introCollapsed = remember { mutableStateOf(false) }
                val oldTestamentCollapsed = remember { mutableStateOf(false) }
                val newTestamentCollapsed = remember { mutableStateOf(false) }

                // General books come first, with isCollapsed false, so they are always expanded
                // and have no header.
                if (generalItems.any()) {

                    VerseChooserList(
                        isGrid,
                        isDictionary,
                        isShaded,
                        nodeList = generalItems,
                        activeLocation,
                        false,
                        verseChooserLevel,
                        onFoward,
                        onForceNavigate
                    )

                }

                if (isGrid) {

                    // Sections appear in the order introduction, Old Testament, New Testament,
                    // each only when it has nodes; a header click flips its flag, and
                    // VerseChooserList animates the section shut or open.
                    if (introductionItems.any()) {

                        HeaderRow(
                            title = stringResource(R.string.introduction),
                            isCollapsed = introCollapsed.value
                        ) {
                            // The toggle reads the current value, so two clicks return the section
                            // to expanded.
                            introCollapsed.value = !introCollapsed.value
                        }
                        VerseChooserList(
                            isGrid,
                            isDictionary,
                            isShaded,
                            introductionItems,
                            activeLocation = activeLocation,
                            isCollapsed = introCollapsed.value,
                            verseChooserLevel,
                            onFoward,
                            onForceNavigate
                        )

                    }

                    if (oldTestamentItems.any()) {

                        HeaderRow(
                            title = stringResource(R.string.old_testament),
                            isCollapsed = oldTestamentCollapsed.value
                        ) {
                            oldTestamentCollapsed.value = !oldTestamentCollapsed.value
                        }
                        VerseChooserList(
                            isGrid,
                            isDictionary,
                            isShaded,
                            oldTestamentItems,
                            activeLocation,
                            isCollapsed = oldTestamentCollapsed.value,
                            verseChooserLevel,
                            onFoward,
                            onForceNavigate
                        )

                    }

                    if (newTestamentItems.any()) {

                        HeaderRow(
                            title = stringResource(R.string.new_testament),
                            isCollapsed = newTestamentCollapsed.value
                        ) {
                            newTestamentCollapsed.value = !newTestamentCollapsed.value
                        }
                        VerseChooserList(
                            isGrid,
                            isDictionary,
                            isShaded,
                            newTestamentItems,
                            activeLocation,
                            isCollapsed = newTestamentCollapsed.value,
                            verseChooserLevel,
                            onFoward,
                            onForceNavigate
                        )

                    }

                }

            }
            //endregion

            else -> {

                // Dictionaries below Book level show every node in one list with no sections,
                // never shaded and never collapsed; passing true for isDictionary makes list rows
                // indent.
                if (isDictionary) {

                    VerseChooserList(
                        isGrid,
                        true,
                        false,
                        nodeList = nodeList,
                        activeLocation = activeLocation,
                        isCollapsed = false,
                        verseChooserLevel,
                        onFoward,
                        onForceNavigate
                    )

                } else {

                    // In grid mode introductions are pulled out into their own section; in list
                    // mode they stay mixed in with the rest.
                    val generalItems =
                        remember(nodeList, isGrid) { nodeList.filter { !(it.getNodeType() == NodeItemType.Introduction && isGrid) } }

                    // Feeds the grid-only introduction section; in list mode the filter above
                    // leaves introductions in generalItems.
                    val introductionItems =
                        remember(nodeList) { nodeList.filter { it.getNodeType() == NodeItemType.Introduction } }

                    val introCollapsed = remember { mutableStateOf(false) }
                    val generalCollapsed = remember { mutableStateOf(false) }

                    // Introduction section comes before the general one and only in grid mode.
                    if (isGrid && introductionItems.any()) {

                        HeaderRow(title = stringResource(R.string.introduction), isCollapsed = introCollapsed.value) { introCollapsed.value = !introCollapsed.value }
                        VerseChooserList(isGrid, false, isShaded, introductionItems, activeLocation, introCollapsed.value, verseChooserLevel, onFoward, onForceNavigate)

                    }

                    if (generalItems.any()) {

                        if (isGrid) {

                            // The general heading shows parentTitle, and its null flag and empty
                            // click give no arrow and no toggle, so this section stays open.
                            HeaderRow(parentTitle, null) {}

                        }
                        // In list mode this is the only output for non-dictionary, non-book
                        // levels, introductions included.
                        VerseChooserList(isGrid, false, isShaded, nodeList = generalItems, activeLocation = activeLocation, isCollapsed = false, verseChooserLevel = verseChooserLevel, onFoward, onForceNavigate)

                    }

                }

            }
        }

    }

}

// Navigation host for the verse chooser pages
@Composable
fun VerseChooser(navController: NavHostController, verseChooserViewModel: IVerseChooserViewModel, onBackPressed: () -> Unit, onVerseNodeChosen: () -> Unit) {

    // Starts true so the cover box hides the navigation host until a tocpage entry composes with a
    // non-null state.
    var hideUntilReady = remember { mutableStateOf(true) }
    // Stays null until the view model publishes a state, and each new value recomposes both routes
    // below.
    val currentState by verseChooserViewModel.chooserViewStateFlow.collectAsState()

    Box(Modifier.fillMaxSize().background(QuabeVioTheme.colors.otPopupBackground), contentAlignment = Alignment.TopStart) {

                // "loading" as the start lets the host compose before any state exists;
                // EnterTransition.None stops pages sliding or fading in.
                NavHost(navController = navController, startDestination = "loading", enterTransition = { EnterTransition.None })
                {

                    composable("loading") {

                        // Keyed on the state so it runs again when the state arrives; "loading"
                        // stays blank while the state is still null. Removing "loading" itself,
                        // inclusive, keeps Back from returning to it; a state that arrives while
                        // it animates out opens no second page.
                        LaunchedEffect(currentState) {
                            // The route check guards against a stale entry: only the live
                            // "loading" destination may navigate, so a state change seen while
                            // leaving cannot push a second tocpage.
                            if (currentState != null && navController.currentDestination?.route == "loading")
                                navController.navigate("tocpage") {
                                    popUpTo("loading") {
                                        inclusive = true
                                    }
                                }
                        }

                    }

                    composable("tocpage", enterTransition = { null }, exitTransition = { null })
                    {

                        // Draws nothing while the state is null; once it is present the effect
                        // clears hideUntilReady once per entry, and the cover fades out over 200
                        // ms.
                        currentState?.let { viewState ->

                            LaunchedEffect(Unit) { hideUntilReady.value = false }

                            // A tap first tells the view model, then pushes a new tocpage entry so
                            // Back returns to the previous page, and reports a choice only when
                            // the node is valid. A force navigation never pushes a page and always
                            // reports a choice.
                            VerseChooserPage(verseChooserViewModel,
                                viewState = viewState,
                                onNodeSelected = { node, level ->
                                    verseChooserViewModel.nodeSelected(node, level)
                                    navController.navigate("tocpage")
                                    if (node.isValid())
                                        onVerseNodeChosen.invoke()
                                },
                                onForceNavigate = { node, level ->
                                    verseChooserViewModel.forceNavigate(node, level)
                                    onVerseNodeChosen.invoke()
                                },
                                onBackPressed = {
                                    onBackPressed.invoke()
                                }, navController = navController)

                        }

                    }

                }

        // Covers the navigation host until the first page is ready
        androidx.compose.animation.AnimatedVisibility(visible = hideUntilReady.value,
            enter = EnterTransition.None,
            exit = fadeOut(animationSpec = tween(200))
        ) {

            // Same color as the host background, so the cover looks like an empty chooser rather
            // than a flash.
            Box(Modifier.fillMaxSize().background(QuabeVioTheme.colors.otPopupBackground))

        }

    }

}

/**
 * Draws one section. In grid mode it is an adaptive grid of square buttons with the current
 * position highlighted, and in list mode a lazy column of rows. The whole section expands downward
 * from its top and shrinks back toward it when isCollapsed changes.
 */
@Composable
private fun VerseChooserList(isGrid: Boolean, isDictionary: Boolean, isShaded: Boolean, nodeList: List<ReferenceItem>, activeLocation: CurrentNavigationNodes?, isCollapsed: Boolean, verseChooserLevel: VerseChooserLevel, onNodeClick: (node: ReferenceItem) -> Unit,
                             onForceNavigate: (node: ReferenceItem) -> Unit,) {

    AnimatedVisibility(visible = !isCollapsed,
        enter = expandVertically(expandFrom = Alignment.Top),
        exit = shrinkVertically(shrinkTowards = Alignment.Top)) {

        if (isGrid) {

            // The active location is taken from the node in activeLocation that matches the level;
            // for any other level, or when that node or its location is null, it is null and no
            // button is highlighted.
            val location: otVerseLocation? = remember(verseChooserLevel) {

                when (verseChooserLevel) {

                    VerseChooserLevel.Book -> activeLocation?.bookNode?.getVerseLocation()

                    VerseChooserLevel.Chapter -> activeLocation?.chapterNode?.getVerseLocation()

                    VerseChooserLevel.Verse -> activeLocation?.verseNode?.getVerseLocation()

                    else -> null

                }

            }

            // Cells are at least 48dp times the font scale, matching the button size, so at scale
            // 1.5 each cell is 72dp and the grid fits as many columns as the width allows.
            // heightIn caps the height at 5000dp so the grid can sit inside the scrolling column.
            LazyVerticalGrid(
                columns = GridCells.Adaptive((LocalDensity.current.fontScale * 48).dp),
                modifier = Modifier.heightIn(0.dp, 5000.dp).wrapContentHeight()
            ) {

                items(nodeList) { node ->

                    val nodeLocation = node.getVerseLocation()

                    // At Chapter level only chapter numbers are compared and at Verse level only
                    // verse numbers, so with the location at verse 3, the node for verse 3 is lit.
                    // Other levels need equal locations, and a null on either side lights nothing.
                    VersifiedGridButton(onClick = {
                        onNodeClick(node)
                    }, onForceNavigate = {
                        onForceNavigate(node)
                    },
                        longTitle = node.GetTitle(),
                        isActive = location != null && nodeLocation != null && when (verseChooserLevel) {
                            VerseChooserLevel.Chapter -> nodeLocation.chapter == location.chapter
                            VerseChooserLevel.Verse -> nodeLocation.verse == location.verse
                            else -> nodeLocation == location
                        },
                        customTitle = when (verseChooserLevel) {
                            // Chapter and verse buttons show just the number, while other levels
                            // show the full title; a missing location gives null, which the button
                            // shows as "N/A".
                            VerseChooserLevel.Chapter -> nodeLocation?.chapter?.toString()
                            VerseChooserLevel.Verse -> nodeLocation?.verse?.toString()
                            else -> node.GetTitle()
                        },
                        textColor = if (isShaded) QuabeVioTheme.colors.otBlackOrWhite42 else QuabeVioTheme.colors.otMainForeground)

                }

            }

        } else {

            // Dictionary rows below Book level are indented 15dp, and every other list row starts
            // flush.
            val startPadding = 15.dp

            LazyColumn {

                items(nodeList) { node ->

                    VersifiedListItem(onClick = {

                        onNodeClick(node)

                    }, modifier = Modifier.padding(start = if (isDictionary && verseChooserLevel != VerseChooserLevel.Book) startPadding else 0.dp), customTitle = node.GetTitle())

                }

            }

        }

    }

}

/**
 * The default viewModel call is scoped to the owner, which inside NavHost is the back stack entry.
 * So the factory runs once per tocpage entry, with the node, level and productId of the state
 * current at its first composition, and later state changes do not rebuild it. The result is cast
 * to IVerseChooserPageViewModel.
 */
@Composable
fun VerseChooserPage(verseChooserViewModel: IVerseChooserViewModel, viewState: IVerseChooserViewModel.VerseChooserState, onNodeSelected: (node: ReferenceItem, level: VerseChooserLevel) -> Unit, onForceNavigate: (node: ReferenceItem, level: VerseChooserLevel) -> Unit, onBackPressed: () -> Unit, navController: NavHostController, verseChooserPageViewModel: IVerseChooserPageViewModel? = viewModel<ViewModel>(factory = (VerseChooserPageViewModelFactory(viewState.currentNode, viewState.verseChooserLevel, viewState.productId))) as IVerseChooserPageViewModel) {

    Surface(modifier = Modifier.fillMaxSize(),
        color = QuabeVioTheme.colors.otPopupBackground) {

        // The !! requires a page view model; the default argument always supplies one, but an
        // explicit null would throw here.
        val state = verseChooserPageViewModel!!.chooserViewState.collectAsState().value
        // Until the flows emit, the page renders as a grid, unshaded, in canonical order.
        val isGrid = viewState.isGrid.collectAsState(initial = true).value
        val isShaded = viewState.isShaded.collectAsState(initial = false).value
        val isCanonicalOrder = viewState.isCanonicalOrder.collectAsState(initial = true).value

        Column(modifier = Modifier.fillMaxSize()) {

            // The level comes from the page view model, not from viewState, so each back stack
            // entry keeps the level it was built with.
            VerseChooserTitleBar(viewState.isBible, isShaded, isCanonicalOrder, viewState.isAllowedGrid, isGrid, viewState.documentTitle, verseChooserViewModel, verseChooserPageViewModel.verseChooserLevel, onBackPressed, navController)

            // The current-reading header appears only on the book page of a Bible.
            if (verseChooserPageViewModel.verseChooserLevel == VerseChooserLevel.Book && viewState.isBible) {

                val location = viewState.currentReference

                CurrentReadingChooserHeader(location?.bookNode, location?.chapterNode, location?.verseNode, onNodeSelected)

            }

            Column(modifier = Modifier) {

                // The search field appears only for dictionaries below Book level whose rootNode
                // is a DictionaryBrowser; its text is held in remembered state local to this page.
                if (viewState.isDictionary && verseChooserPageViewModel.verseChooserLevel != VerseChooserLevel.Book && verseChooserPageViewModel.rootNode is DictionaryBrowser) {

                    var search by remember { mutableStateOf("") }
                    Row() {

                        TextField(
                            search,
                            { search = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(text = "Search") },
                            colors = TextFieldDefaults.textFieldColors(textColor = QuabeVioTheme.colors.otMainForeground, backgroundColor = Color.Transparent)
                        )

                    }

                }

                // An empty node list leaves only the title bar, plus any header or search field
                // above.
                if (state.any()) {

                    // parentTitle falls back to an empty string when there is no rootNode, and
                    // both callbacks add the page's level before passing nodes upward.
                    MultiChooserList(isGrid, viewState.isDictionary, isShaded, isCanonicalOrder, viewState.isBible, verseChooserPageViewModel.verseChooserLevel, state, viewState.currentReference, verseChooserPageViewModel.rootNode?.GetTitle() ?: "",
                        { node -> onNodeSelected(node, verseChooserPageViewModel.verseChooserLevel) }, { node -> onForceNavigate(node, verseChooserPageViewModel.verseChooserLevel) })

                }

            }

        }

    }

}

/**
 * App bar with a close or back icon, the title and an overflow menu of display toggles. Each
 * toggle only asks the view model to change a setting, and the new value arrives later through the
 * state flows collected by VerseChooserPage.
 */
@Composable
fun VerseChooserTitleBar(isBible: Boolean, isShaded: Boolean, isCanonical: Boolean, isAllowedGrid: Boolean, isGrid: Boolean, documentTitle: String, verseChooserViewModel: IVerseChooserViewModel, verseChooserLevel: VerseChooserLevel, onBackPressed: () -> Unit, navController: NavHostController) {

    val showMenu = remember { mutableStateOf(false) }
    // For Bibles the title names the level through a string resource looked up from the level, and
    // other documents show their own title.
    val currentHeaderString = if (isBible) stringResource(VerseChooserLevel.getHeaderStringIDForType(verseChooserLevel)) else documentTitle

    Column {

        TopAppBar(title = {

                Row(verticalAlignment = Alignment.CenterVertically) {

                    // At Book level the icon is a close mark and deeper levels show a back arrow,
                    // but both call the same onBackPressed.
                    Icon(painter = painterResource(id = if (verseChooserLevel == VerseChooserLevel.Book) R.drawable.ic_close_icon else R.drawable.ic_back), contentDescription = "back", tint = QuabeVioTheme.colors.otWhiteOrBlack, modifier = Modifier.clickable { onBackPressed.invoke() })

                    Text(text = currentHeaderString, modifier = Modifier.padding(start = 10.dp).align(Alignment.CenterVertically), color = QuabeVioTheme.colors.otWhiteOrBlack, overflow = TextOverflow.Ellipsis, maxLines = 1)

                }

            }, backgroundColor = QuabeVioTheme.colors.otAccentColor,
            actions = {

                if (isBible || isAllowedGrid) {

                    // The overflow menu exists only for Bibles or documents that allow a grid; a
                    // tap opens it by setting showMenu.
                    Icon(painter = painterResource(id = R.drawable.ic_more_vert_24dp), contentDescription = "more items", tint = QuabeVioTheme.colors.otWhiteOrBlack, modifier = Modifier.clickable { showMenu.value = true })

                    CommonDropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {

                        // Each item closes the menu before flipping its setting, and the label
                        // names the mode being switched to, for example "List" while the grid is
                        // shown.
                        DropdownMenuItem(onClick = {
                            showMenu.value = false
                            verseChooserViewModel.setIsGrid(!isGrid)
                        }) {
                            Text(text = if (isGrid) "List" else "Grid")
                        }

                        // Shading and book order apply only to Bible book lists, so only Bibles
                        // get these items.
                        if (isBible) {

                            DropdownMenuItem(onClick = {
                                showMenu.value = false
                                verseChooserViewModel.setIsShaded(!isShaded)
                            }) {
                                Text(text = "Shaded")
                            }

                            DropdownMenuItem(onClick = {
                                showMenu.value = false
                                verseChooserViewModel.setIsCanonical(!isCanonical)
                            }) {
                                // Shows the order the books would switch to, so "Alphabetical"
                                // appears while they are in canonical order.
                                Text(text = if (isCanonical) "Alphabetical" else "Canonical")
                            }

                        }

                    }

                }

            })

        // Divider separates the bar from the header or list below.
        Divider(color = QuabeVioTheme.colors.otBlackOrWhite42)

    }

}

/**
 * Square grid cell, 48dp times the font scale, where a tap calls onClick and a long press opens a
 * menu. That menu shows longTitle, and its item calls onForceNavigate without closing the menu
 * itself. An active cell gets the accent background and white text, whatever textColor says.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun VersifiedGridButton(onClick: () -> Unit, onForceNavigate: () -> Unit, longTitle: String? = null, isActive: Boolean, customTitle: String? = null, textColor: Color) {

    val dropdownState = remember { mutableStateOf(false) }
    val background = if (isActive) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otPopupBackground

    Surface(modifier = Modifier
        .size((LocalDensity.current.fontScale * 48).dp)
        .fillMaxWidth()
        .combinedClickable(onLongClick = { dropdownState.value = true }, onClick = onClick), color = background) {

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

            Text(text = customTitle ?: "N/A", color = if (isActive) Color.White else textColor, fontSize = 18.sp, textAlign = TextAlign.Center)

        }

        // Without longTitle a long press still sets dropdownState, but no menu is composed.
        if (longTitle != null) {

            CommonDropdownMenu(expanded = dropdownState.value, onDismissRequest = { dropdownState.value = false }) {

                DropdownMenuItem(onClick = onForceNavigate) {
                    Text(text = longTitle)
                }

            }

        }

    }

}

/**
 * Full-width 48dp row with a chevron whose whole surface responds to taps. The modifier goes on
 * the inner row, so padding such as the dictionary indent moves the content but leaves the tap
 * area full width.
 */
@Composable
internal fun VersifiedListItem(onClick: () -> Unit, modifier: Modifier = Modifier, customTitle: String? = null) {

    Surface(modifier = Modifier
        .height(48.dp)
        .fillMaxWidth()
        .clickable(onClick = onClick), color = Color.Transparent) {

        Row(modifier = modifier, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

            // A null title shows "N/A", the same fallback as the grid button.
            Text(text = customTitle ?: "N/A", color = QuabeVioTheme.colors.otMainForeground)

            Icon(
                painter = painterResource(id = R.drawable.ic_chevron_right_24dp),
                contentDescription = "closed arrow",
                tint = QuabeVioTheme.colors.otDisplaySettingsForeground,
                modifier = Modifier.padding(end = 15.dp)
            )

        }

    }

}
