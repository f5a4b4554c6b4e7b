/*
 * Builds the Compose screens for picking a location in a document: a book, chapter or verse in a
 * Bible, or an entry in other documents such as dictionaries. VerseChooser collects the chooser
 * state and hosts a navigation graph. Each page (VerseChooserPage) stacks a title bar, an optional
 * current-reading header and a search field, then hands its items to MultiChooserList.
 * MultiChooserList splits the items into sections with collapsible headers, and VerseChooserList
 * draws each section as a grid of square buttons or as a list of rows. A tap sends the tapped
 * node, paired with the page's level, to the caller's onNodeSelected callback, and a long press on
 * a grid button can open a direct-navigation menu.
 */
package quabevio.melvovio.common.verseChooser

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import quabevio.melvovio.R
import quabevio.melvovio.common.nonScaledSp
import quabevio.melvovio.common.coreExtensions.NodeItemType
import quabevio.melvovio.common.coreExtensions.getNodeType
import quabevio.melvovio.common.coreExtensions.getVerseLocation
import quabevio.melvovio.common.verseChooser.models.CurrentNavigationNodes
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserPageViewModel
import quabevio.melvovio.common.verseChooser.viewmodels.IVerseChooserViewModel
import quabevio.melvovio.common.verseChooser.viewmodels.VerseChooserPageViewModelFactory
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.QuabeVioTheme.colors

import core.otBook.location.otVerseLocation

import unnamed.DictionaryRootNode
import unnamed.ReferenceItem

/**
 * Shows a small card with a caption line over a value line; the caller's modifier supplies the
 * width, padding and tap handler.
 */
@Composable
private fun ChooserHeaderButton(title: String, curVal: String, modifier: Modifier = Modifier) {
    Card(modifier = modifier) {
        Surface(color = colors.otPopupBackground) {
            Column(modifier = modifier) {
                Text(text = title, color = colors.otMainForeground)
                Text(text = curVal, color = colors.otMainForeground)
            }
        }
    }
}

/**
 * Shows the current reading at the top of the book page: the book title, then a chapter button
 * taking half the row and a verse button taking the rest. Each button displays a number read from
 * the node's verse location and reopens the chooser one level deeper through onNodeSelected.
 */
@Composable
private fun CurrentReadingChooserHeader(parentNode: ReferenceItem?, chapterNode: ReferenceItem?, verseNode: ReferenceItem?, onNodeSelected: (ReferenceItem, VerseChooserLevel) -> Unit) {
    Surface(color = colors.otAccentColor) {
        Column(modifier = Modifier
                .fillMaxWidth()
                .padding(6.dp)) {
            // With no book node the title line is an empty string rather than being removed, so
            // the header keeps its layout.
            Text(text = parentNode?.GetTitle() ?: "",
                    modifier = Modifier
                            .padding(horizontal = 8.dp),
                    color = colors.otWhiteOrBlack,
                    fontSize = 16.nonScaledSp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro)
            Row(modifier = Modifier, horizontalArrangement = Arrangement.Start) {
                // fillMaxWidth(.5f) gives this button half the row, and the verse button's
                // fillMaxWidth then fills whatever width the Row has left.
                ChooserHeaderButton(title = stringResource(R.string.chapter),
                                    curVal = chapterNode?.let { node -> node.getVerseLocation()?.chapter?.toString() }
                                             ?: "",
                                    modifier = Modifier
                                            .fillMaxWidth(.5f)
                                            .padding(start = 6.dp,
                                                     top = 6.dp,
                                                     end = 4.dp,
                                                     bottom = 6.dp)
                                            .clickable {
                                                // The chapter button expects a book node and the
                                                // verse button a chapter node. A null node makes
                                                // the tap do nothing.
                                                parentNode?.let { onNodeSelected(it, VerseChooserLevel.Chapter) }
                                            })
                // Displays the verse number of the verse node, for example "16", or an empty
                // string when any step of that lookup is null.
                ChooserHeaderButton(title = stringResource(R.string.verse),
                                    curVal = verseNode?.let { node -> node.getVerseLocation()?.verse?.toString() }
                                             ?: "",
                                    modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 4.dp,
                                                     top = 6.dp,
                                                     end = 6.dp,
                                                     bottom = 6.dp)
                                            .clickable { chapterNode?.let { onNodeSelected(it, VerseChooserLevel.Verse) } })
            }
        }
    }
}

/**
 * Draws the top bar: a close or back icon, a one-line header and, for Bibles or documents that
 * allow a grid, an overflow menu. Both icons call onBackPressed, so the caller decides whether
 * that closes the chooser or goes up a level.
 */
@Composable
fun VerseChooserTitleBar(isBible: Boolean, isShaded: Boolean, isCanonical: Boolean, isAllowedGrid: Boolean, isGrid: Boolean, documentTitle: String,
                         verseChooserViewModel: IVerseChooserViewModel, verseChooserLevel: VerseChooserLevel, onBackPressed: () -> Unit,
                         navController: NavHostController, onClosePositionCallback: (IntArray, IntArray) -> Unit) {
    // Open state of the overflow menu; the more icon sets it and dismissing the menu clears it.
    var showMenu by remember { mutableStateOf(false) }
    // Bibles show a fixed caption picked from the current level through a string resource, while
    // other documents show their own title.
    val currentHeaderString = if (isBible) VerseChooserLevel.getHeaderStringIDForType(verseChooserLevel).let { stringResource(it) } else documentTitle
    Column {
        TopAppBar(title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The Book level is the first page, so it gets a close icon, and deeper levels get
                // a back arrow.
                Icon(painter = painterResource(if (verseChooserLevel == VerseChooserLevel.Book) R.drawable.ic_close_icon else R.drawable.ic_back),
                     contentDescription = "back",
                     modifier = Modifier
                             .clickable { onBackPressed() }
                             .onGloballyPositioned { onClosePositionCallback(IntArray(0), IntArray(0)) },
                     tint = colors.otWhiteOrBlack)
                Text(text = currentHeaderString, modifier = Modifier
                        .padding(start = 10.dp)
                        .align(Alignment.CenterVertically),
                     color = colors.otWhiteOrBlack,
                     overflow = TextOverflow.Ellipsis,
                     maxLines = 1)
            }
        }, actions = {
            if (isBible || isAllowedGrid) {
                // The overflow icon and its menu are only composed for Bibles or for documents
                // where the grid is allowed.
                Icon(painter = painterResource(R.drawable.ic_more_vert_24dp),
                     contentDescription = "more items",
                     modifier = Modifier.clickable { showMenu = true },
                     tint = colors.otWhiteOrBlack)
                DropdownMenu(expanded = showMenu,
                             onDismissRequest = { showMenu = false },
                             modifier = Modifier) {
                    // The menu content receives the current grid, shading, Bible and canonical
                    // flags together with the view model and nav controller.
                    VerseChooserMenu(isGrid, verseChooserViewModel, isShaded, isBible, navController, isCanonical)
                }
            }
        }, backgroundColor = colors.otAccentColor)
        // Divider separating the bar from the page content.
        Divider(color = colors.otBlackOrWhite42)
    }
}

/**
 * Builds one chooser page from the shared state. The default page view model comes from
 * viewModel(), which returns an existing instance for the current ViewModelStoreOwner if there is
 * one, so the factory's node, level and product id only take effect when the page view model is
 * first created.
 */
@Composable
fun VerseChooserPage(verseChooserViewModel: IVerseChooserViewModel, viewState: IVerseChooserViewModel.VerseChooserState,
                     onNodeSelected: (ReferenceItem, VerseChooserLevel) -> Unit, onForceNavigate: (ReferenceItem, VerseChooserLevel) -> Unit,
                     onBackPressed: () -> Unit, onClosePositionCallback: (IntArray, IntArray) -> Unit, navController: NavHostController,
                     verseChooserPageViewModel: IVerseChooserPageViewModel = viewModel<IVerseChooserPageViewModel>(factory = VerseChooserPageViewModelFactory(viewState.currentNode,
                                                                                                                                                              viewState.verseChooserLevel,
                                                                                                                                                              viewState.productId))) {
    Surface(modifier = Modifier.fillMaxSize(), color = colors.otPopupBackground) {
        // Item list for this page, read from the page view model's state flow.
        val chooserItems by verseChooserPageViewModel.chooserViewState.collectAsState()
        // Until these flows emit, the page draws as a grid, unshaded and in canonical order.
        val isGrid by viewState.isGrid().collectAsState(true)
        val isShaded by viewState.isShaded().collectAsState(false)
        val isCanonicalOrder by viewState.isCanonicalOrder().collectAsState(true)
        val isBible = viewState.isBible
        val isDictionary = viewState.isDictionary
        val currentReference = viewState.currentReference
        val isAllowedGrid = viewState.isAllowedGrid

        Column {
            VerseChooserTitleBar(isBible, isShaded, isCanonicalOrder, isAllowedGrid,
                                 isGrid, viewState.documentTitle, verseChooserViewModel,
                                 verseChooserPageViewModel.verseChooserLevel, onBackPressed, navController, onClosePositionCallback)
            // The current-reading header appears only on the Bible book page, where the chapter
            // and verse shortcuts make sense.
            if (verseChooserPageViewModel.verseChooserLevel == VerseChooserLevel.Book && isBible) {
                CurrentReadingChooserHeader(viewState.currentReference?.bookNode,
                                            viewState.currentReference?.chapterNode,
                                            viewState.currentReference?.verseNode,
                                            onNodeSelected)
            }
            Column {
                // The search field is shown only for dictionaries below the Book level and only
                // when the page's root node is a DictionaryRootNode. The typed text is kept in
                // remembered state inside this block.
                if (isDictionary && verseChooserPageViewModel.verseChooserLevel != VerseChooserLevel.Book && verseChooserPageViewModel.rootNode is DictionaryRootNode) {
                    var txt by remember { mutableStateOf("") }
                    Row(horizontalArrangement = Arrangement.Start) {
                        TextField(value = txt,
                                  onValueChange = { txt = it },
                                  modifier = Modifier.fillMaxWidth(),
                                  label = { Text(text = "Search") },
                                  colors = TextFieldDefaults.textFieldColors(textColor = colors.otMainForeground, backgroundColor = Color.Transparent))
                    }
                }
                // When the item list is empty, nothing is drawn below the title bar and header.
                if (chooserItems.any()) {
                    // Both callbacks add this page's level to the tapped node before passing it
                    // up. The parent title for the section header falls back to an empty string
                    // when there is no root node.
                    MultiChooserList(isGrid, isDictionary, isShaded, isCanonicalOrder,
                                     isBible, verseChooserPageViewModel.verseChooserLevel,
                                     chooserItems, currentReference,
                                     verseChooserPageViewModel.rootNode?.GetTitle() ?: "",
                                     onFoward = { onNodeSelected(it, verseChooserPageViewModel.verseChooserLevel) },
                                     onForceNavigate = { onForceNavigate(it, verseChooserPageViewModel.verseChooserLevel) })
                }
            }
        }
    }
}

/**
 * Splits the nodes into sections and draws each through VerseChooserList. In grid mode the whole
 * column scrolls vertically, because each grid below has a bounded height and does not scroll by
 * itself.
 */
@Composable
private fun MultiChooserList(isGrid: Boolean, isDictionary: Boolean, isShaded: Boolean, isCanonical: Boolean,
                             isBible: Boolean, verseChooserLevel: VerseChooserLevel, nodeList: List<ReferenceItem>,
                             activeLocation: CurrentNavigationNodes?, parentTitle: String,
                             onFoward: (NodeToSelect: ReferenceItem) -> Unit, onForceNavigate: (NodeToSelect: ReferenceItem) -> Unit) {
    Column(modifier = if (isGrid)
        Modifier.verticalScroll(rememberScrollState())
    else
        Modifier) {
        if (verseChooserLevel == VerseChooserLevel.Book) {
            // Bible books are sorted alphabetically by title only in list mode with canonical
            // order off; in every other case the given order is kept. The remembered result is
            // keyed on the three flags.
            val rememberedOrderedNodes = remember(isGrid, isCanonical, isBible) {
                if (!isGrid && !isCanonical && isBible) nodeList.sortedWith(compareBy { it.GetTitle() })
                else nodeList
            }
            // In grid mode only General nodes pass this filter, but in list mode every node
            // passes. With Introduction, Old Testament and New Testament books in list mode, they
            // all land in this one list and the testament sections below are skipped.
            val rememberedGeneralNodes = remember(rememberedOrderedNodes, isGrid) { rememberedOrderedNodes.filter {
                getNodeType(it) == NodeItemType.General || !isGrid
            } }
            // The per-type lists are computed in both modes but only used in grid mode.
            val rememberedIntroductionNodes = remember(rememberedOrderedNodes) { rememberedOrderedNodes.filter {
                getNodeType(it) == NodeItemType.Introduction
            } }
            val rememberedOldTestamentNodes = remember(rememberedOrderedNodes) { rememberedOrderedNodes.filter {
                getNodeType(it) == NodeItemType.OldTestament
            } }
            val rememberedNewTestamentNodes = remember(rememberedOrderedNodes) { rememberedOrderedNodes.filter {
                getNodeType(it) == NodeItemType.NewTestament
            } }
            // Each section's collapse flag starts expanded, is flipped by its HeaderRow and is
            // lost when this composable leaves the composition.
            var introCollapsed by remember { mutableStateOf(false) }
            var oldTestamentCollapsed by remember { mutableStateOf(false) }
            var newTestamentCollapsed by remember { mutableStateOf(false) }
            // The general section has no header and is never collapsed.
            if (rememberedGeneralNodes.any()) {
                VerseChooserList(isGrid, isDictionary, isShaded,
                                 rememberedGeneralNodes, activeLocation,
                                 isCollapsed = false, verseChooserLevel,
                                 onFoward, onForceNavigate)
            }
            // Grid sections come in a fixed order, Introduction, Old Testament, New Testament, and
            // a section with no nodes gets neither header nor grid.
            if (isGrid) {
                if (rememberedIntroductionNodes.any()) {
                    HeaderRow(title = stringResource(R.string.introduction), isCollapsed = introCollapsed) { introCollapsed = !introCollapsed }
                    VerseChooserList(isGrid, isDictionary, isShaded,
                                     rememberedIntroductionNodes, activeLocation,
                                     introCollapsed, verseChooserLevel,
                                     onFoward, onForceNavigate)
                }
                if (rememberedOldTestamentNodes.any()) {
                    HeaderRow(title = stringResource(R.string.old_testament), isCollapsed = oldTestamentCollapsed) { oldTestamentCollapsed = !oldTestamentCollapsed }
                    VerseChooserList(isGrid, isDictionary, isShaded,
                                     rememberedOldTestamentNodes, activeLocation,
                                     oldTestamentCollapsed, verseChooserLevel,
                                     onFoward, onForceNavigate)
                }
                if (rememberedNewTestamentNodes.any()) {
                    HeaderRow(title = stringResource(R.string.new_testament), isCollapsed = newTestamentCollapsed) { newTestamentCollapsed = !newTestamentCollapsed }
                    VerseChooserList(isGrid, isDictionary, isShaded,
                                     rememberedNewTestamentNodes, activeLocation,
                                     newTestamentCollapsed, verseChooserLevel,
                                     onFoward, onForceNavigate)
                }
            }
        } else {
            // Dictionary pages below the Book level draw every node in one uncollapsed list with
            // shading turned off, so grid buttons get no long-press menu.
            if (isDictionary) VerseChooserList(isGrid, isDictionary = true, isShaded = false,
                                               nodeList, activeLocation,
                                               isCollapsed = false, verseChooserLevel,
                                               onFoward, onForceNavigate)
            else {
                // In grid mode, introduction nodes move to their own section and the rest go here;
                // in list mode every node stays here. For example, a chapter page with one
                // introduction node and 50 chapters becomes an Introduction section with 1 button
                // and a parent-titled section with 50.
                val rememberedGeneralNodesNonIntro = remember(nodeList, isGrid) { nodeList.filter {
                    getNodeType(it) != NodeItemType.Introduction || !isGrid
                } }
                val rememberedIntroductionNodesNonGeneral = remember(nodeList) { nodeList.filter { node ->
                    getNodeType(node) == NodeItemType.Introduction
                } }
                var introCollapsed by remember { mutableStateOf(false) }
                var generalCollapsed by remember { mutableStateOf(false) }
                // The Introduction section exists only in grid mode and only when there is at
                // least one introduction node.
                if (isGrid && rememberedIntroductionNodesNonGeneral.any()) {
                    HeaderRow(title = stringResource(R.string.introduction), isCollapsed = introCollapsed) { introCollapsed = !introCollapsed }
                    VerseChooserList(isGrid, false, isShaded,
                                     rememberedIntroductionNodesNonGeneral, activeLocation,
                                     introCollapsed, verseChooserLevel,
                                     onFoward, onForceNavigate)
                }
                if (rememberedGeneralNodesNonIntro.any()) {
                    // The header carrying the parent title appears only in grid mode, so in list
                    // mode nothing can toggle generalCollapsed and the list stays expanded.
                    if (isGrid) HeaderRow(title = parentTitle, isCollapsed = generalCollapsed) { generalCollapsed = !generalCollapsed }
                    VerseChooserList(isGrid, false, isShaded,
                                     rememberedGeneralNodesNonIntro, activeLocation,
                                     generalCollapsed, verseChooserLevel,
                                     onFoward, onForceNavigate)
                }
            }
        }
    }
}

/**
 * Draws one section as a grid or a list and animates it folding up towards the top when
 * isCollapsed becomes true. Taps go to onNodeClick, and a force navigation from a grid button's
 * menu goes to onForceNavigate.
 */
@Composable
private fun VerseChooserList(isGrid: Boolean, isDictionary: Boolean, isShaded: Boolean,
                             nodeList: List<ReferenceItem>, activeLocation: CurrentNavigationNodes?,
                             isCollapsed: Boolean, verseChooserLevel: VerseChooserLevel,
                             onNodeClick: (NavigationNodeToSelect: ReferenceItem) -> Unit,
                             onForceNavigate: (ReferenceItem) -> Unit) {
    AnimatedVisibility(!isCollapsed, enter = expandVertically(expandFrom = Alignment.Top), exit = shrinkVertically(shrinkTowards = Alignment.Top)) {
        if (isGrid) {
            // Location of the current reading at this level; only recomputed when the level changes
            val location: otVerseLocation? = remember(verseChooserLevel) {
                // The current reading is compared at the same level as the page, so chapter pages
                // highlight the current chapter; any other level yields null and no button is
                // highlighted.
                when (verseChooserLevel) {
                    VerseChooserLevel.Book -> activeLocation?.bookNode?.getVerseLocation()
                    VerseChooserLevel.Chapter -> activeLocation?.chapterNode?.getVerseLocation()
                    VerseChooserLevel.Verse -> activeLocation?.verseNode?.getVerseLocation()
                    else -> null
                }
            }
            // The grid sits inside a vertically scrolling Column, and a lazy grid cannot be
            // measured with an unbounded height, so heightIn caps it at 5000dp. Columns are at
            // least 48dp times the font scale wide, which matches the button size; at font scale
            // 1.5 that means 72dp columns.
            LazyVerticalGrid(modifier = Modifier.heightIn(0.dp, 5000.dp).wrapContentHeight(),
                             columns = GridCells.Adaptive((LocalDensity.current.fontScale * 48).dp)) {
                items(nodeList) { item ->
                    val itemLocation = item.getVerseLocation()
                    // A button counts as active only when its own location is non-null and equals
                    // the current one, so items without a location are never highlighted. The long
                    // title is passed only when shading is on, and it is what enables the
                    // long-press menu.
                    VersifiedGridButton(onClick = { onNodeClick(item) },
                                        onForceNavigate = { onForceNavigate(item) },
                                        longTitle = if (isShaded) item.GetTitle() else null,
                                        isActive = itemLocation != null && itemLocation == location,
                                        customTitle = when (verseChooserLevel) {
                                            // Chapter and verse pages label buttons with the bare
                                            // number, for example "16" for a verse node at 3:16,
                                            // while other levels use the node's title.
                                            VerseChooserLevel.Chapter -> itemLocation?.chapter?.toString()
                                            VerseChooserLevel.Verse -> itemLocation?.verse?.toString()
                                            else -> item.GetTitle()
                                        },
                                        textColor = colors.otMainForeground)
                }
            }
        } else {
            // Non-grid pages draw one row per node in a LazyColumn.
            val startingPadding = 15.dp
            LazyColumn {
                items(nodeList) { node ->
                    if (isDictionary && verseChooserLevel == VerseChooserLevel.Book) {
                        // At the Book level of a dictionary, each node is shown as a header row
                        // that cannot be tapped.
                        DictionaryHeaderRow(title = node.GetTitle())
                    } else {
                        // Every other row is a tappable item with a chevron, indented by
                        // startingPadding.
                        VersifiedListItem(onClick = { onNodeClick(node) },
                                          modifier = Modifier.padding(start = startingPadding),
                                          customTitle = node.GetTitle())
                    }
                }
            }
        }
    }
}

/**
 * Square button whose side is 48dp times the font scale. A tap calls onClick, and a long press
 * sets dropdownState. The menu exists only when longTitle is non-null, so a long press without one
 * changes the state but shows nothing.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun VersifiedGridButton(onClick: () -> Unit, onForceNavigate: () -> Unit,
                                longTitle: String? = null, isActive: Boolean,
                                customTitle: String? = null, textColor: Color) {
    // Open state of the long-press menu; dismissing the menu clears it.
    var dropdownState by remember { mutableStateOf(false) }
    Surface(modifier = Modifier
            .size(48.dp * LocalDensity.current.fontScale)
            .fillMaxWidth()
            .combinedClickable(onLongClick = { dropdownState = true },
                               onClick = onClick),
            color = if (isActive) colors.otAccentColor else colors.otPopupBackground) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // A null title is shown as "N/A" rather than leaving the button blank.
            Text(text = customTitle ?: "N/A",
                 color = if (isActive) Color.White else textColor,
                 textAlign = TextAlign.Center,
                 fontSize = 18.sp)
        }
        if (longTitle != null) {
            DropdownMenu(expanded = dropdownState,
                         onDismissRequest = { dropdownState = false },
                         modifier = Modifier.background(colors.otTertiaryBackground))
            {
                // The only menu entry shows the long title and calls onForceNavigate.
                TextButton(onClick = { onForceNavigate() }) {
                    Text(longTitle)
                }
            }
        }
    }
}

/**
 * Full-width row, 48dp tall, that is tappable across its whole surface. The caller's modifier
 * applies to the inner Row only, so padding shifts the title and chevron without shrinking the tap
 * area.
 */
@Composable
internal fun VersifiedListItem(onClick: () -> Unit, modifier: Modifier = Modifier,
                               customTitle: String? = null) {
    Surface(modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick),
            color = Color.Transparent) {
        Row(modifier = modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            // A null title is shown as "N/A".
            Text(text = customTitle?: "N/A",
                 color = colors.otMainForeground)
            // The chevron sits at the far end because of SpaceBetween, and the 15dp end padding
            // keeps it off the edge.
            Icon(painter = painterResource(R.drawable.ic_chevron_right_24dp),
                 contentDescription = "closed arrow",
                 tint = colors.otDisplaySettingsForeground,
                 modifier = Modifier.padding(start = 0.dp,
                                             top = 0.dp,
                                             end = 15.dp,
                                             bottom = 0.dp))
        }
    }
}

/**
 * Plain, non-tappable title row used for dictionary book entries.
 */
@Composable
internal fun DictionaryHeaderRow(title: String) {
    // Padding is uneven, 5dp above and 10dp below, so each title sits closer to the row above it.
    Row(modifier = Modifier.padding(start = 5.dp,top = 5.dp,bottom = 10.dp), horizontalArrangement = Arrangement.Start) {
        Text(text = title, color = colors.otMainForeground, fontSize = 17.sp)
    }
}

/**
 * Section header with a divider above it; the whole block, divider included, is tappable and calls
 * onClick, which callers use to flip their collapse flag.
 */
@Composable
private fun HeaderRow(title: String, isCollapsed: Boolean, onClick: () -> Unit) {
    Column(modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }) {
        Divider(color = colors.otBlackOrWhite42)
        Row(modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(start = 5.dp, top = 0.dp, end = 20.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            Text(text = title, color = colors.otMainForeground)
            val tintColor = colors.otDisplaySettingsForeground
            // A collapsed section shows the expand-more arrow and an open section shows the
            // expand-less arrow.
            if (isCollapsed) Icon(painter = painterResource(R.drawable.ic_expand_more_24dp),
                                  contentDescription = "closed arrow", tint = tintColor)
            else Icon(painter = painterResource(R.drawable.ic_expand_less_grey_24dp),
                      contentDescription = "open arrow", tint = tintColor)
        }
    }
}

/**
 * Entry point of the chooser: it collects the chooser state and hosts a NavHost whose start route
 * is "loading". The routes are built by VerseChooserNavGraph from the current state, the shared
 * view model and the close callbacks.
 */
@Composable
fun VerseChooser(navController: NavHostController, verseChooserViewModel: IVerseChooserViewModel,
                 onBackPressed: () -> Unit, onClosePositionCallback: (IntArray, IntArray) -> Unit) {
    // Each new state value recomposes this function and passes the new value into the graph
    // builder.
    val currentState by verseChooserViewModel.chooserViewStateFlow.collectAsState()
    Surface(modifier = Modifier.fillMaxSize(), color = colors.otPopupBackground) {
        NavHost(navController, "loading") {
            VerseChooserNavGraph(currentState, navController, verseChooserViewModel, onBackPressed, onClosePositionCallback)
        }
    }
}
