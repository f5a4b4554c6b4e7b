/*
 * Builds the library screen's top bars in Compose: a header row with exit, title, store,
 * notification and overflow-menu icons, a row of filter, sort and search controls, and a row of
 * section tabs. The caller owns almost all state: current filter and sort, dropdown expansion
 * flags and favorites edit mode arrive as parameters. User actions go back out through callbacks,
 * so a tap changes nothing on screen until the caller recomposes with new values. The exceptions
 * are the overflow menu's open flag, remembered in LibraryTopBarMenu and passed to
 * LibraryOverflowDropdown, and each tab's fitted font size.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.TabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.views.common.LibraryDropdownMenuItem
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.util.UIUtils

/**
 * Slot wrapper that only invokes content; it adds no layout, padding or state, so the caller's
 * content decides the arrangement.
 */
@Composable
fun LibraryTopBar(
    content: @Composable () -> Unit
) {
    content.invoke()
}

/**
 * Lays out three equal-weight columns: the filter chip at the start, the sort chip or favorites
 * Edit/Done toggle in the middle, and search at the end. Both dropdowns are driven by caller-owned
 * flags. A tap calls the setter with true, and dismissing or picking an item calls it with false.
 * While findFilterGlobalPosition is true, the filter chip reports its size and root position
 * through onFilterGlobalPositionFound.
 */
@Composable
fun LibraryTopBarListOptions(
    libraryViewMode: LibraryViewModeEnum,
    filterExpanded: Boolean,
    setFilterExpanded: (Boolean) -> Unit,
    findFilterGlobalPosition: Boolean,
    onFilterGlobalPositionFound: (Size, Offset) -> Unit,
    sortExpanded: Boolean,
    setSortExpanded: (Boolean) -> Unit,
    curFilter: LibraryFilter,
    filterList: List<LibraryFilter>,
    filterListCount: Map<Long, Int>,
    curSort: String,
    sortList: List<Pair<Int, String>>,
    onFilterChange: (LibraryFilter) -> Unit,
    onSortChange: (Int) -> Unit,
    isEditingFavorites: Boolean,
    toggleEditFavorites: () -> Unit,
    onSearchClicked: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        // weight(1f) gives each of the three columns a third of the width left after the 16dp side
        // padding. The -3dp offset lifts only the filter column.
        Row(  //Filter
            modifier = Modifier
                .weight(1f)
                .offset(y = (-3).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // In FULLSCREEN mode the filter column holds an empty Box, so there is no chip,
            // dropdown or position report. The column still takes its third, so the middle column
            // stays centered.
            if(libraryViewMode == LibraryViewModeEnum.FULLSCREEN){
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                }
            } else

            {
                // For the all-books filter the border is transparent and the inset is zero, so the
                // chip reads as plain text. Any other filter gets a visible 1dp border, with 12dp
                // inside it before the title and after the chevron.
                var borderCol: Color = if (curFilter.filterType == LibraryFilterType.FilterTypeAllBooks) {
                    QuabeVioTheme.colors.otTransparent
                } else {
                    QuabeVioTheme.colors.otBlackOrWhiteB3
                }

                var borderPadd: Dp = if (curFilter.filterType == LibraryFilterType.FilterTypeAllBooks) {
                    0.dp
                } else {
                    12.dp
                }

                Row(
                    modifier = Modifier
                        .clickable {
                            // While favorites are being edited, taps on the chip are ignored, so
                            // the filter cannot change mid-edit.
                            if(isEditingFavorites.not()){ //cant change filter in edit fav mode
                                setFilterExpanded(true)
                            }
                        }
                        .border(
                            1.dp,
                            borderCol,
                            RoundedCornerShape(2.dp)
                        )
                        .onGloballyPositioned { coordinates ->
                            if (coordinates.isAttached && findFilterGlobalPosition) {
                                // The size is in pixels. positionInRoot is relative to the Compose
                                // root, not the screen. The report repeats whenever the callback
                                // fires while the flag is set and the node is attached.
                                val size = Size(coordinates.size.width.toFloat(), coordinates.size.height.toFloat())
                                val position = coordinates.positionInRoot()
                                onFilterGlobalPositionFound(size, position)
                            }
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f, fill = false) lets the title shrink and ellipsize on one line
                    // instead of pushing the chevron out of the chip. A short title keeps only its
                    // natural width.
                    Text(
                        modifier = Modifier
                            .align(alignment = Alignment.Bottom)
                            .absolutePadding(
                                left = borderPadd,
                                top = 3.dp,
                                right = 3.dp,
                                bottom = 3.dp
                            )
                            .weight(1f, fill = false),
                        color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Left,
                        maxLines = 1,
                        text = curFilter.title,
                    )
                    // The right padding mirrors the title's left padding, so the border inset is
                    // equal on both sides: 12dp for a filtered view, 0dp for all books.
                    Icon(
                        painter = painterResource(id = QuabeVioTheme.icons.otChevronDown),
                        contentDescription = stringResource(id = R.string.library_filter_title),
                        modifier = Modifier
                            .align(alignment = Alignment.CenterVertically)
                            .absolutePadding(right = borderPadd),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                    )

                    // The menu is capped at 415dp tall. It is declared inside the chip Row, so it
                    // anchors to the chip.
                    CommonDropdownMenu(
                        modifier = Modifier.heightIn(max=415.dp),
                        expanded = filterExpanded,
                        onDismissRequest = { setFilterExpanded(false) },
                    )
                    {
                        // The highlight compares titles, not filter identity, so any entries whose
                        // title equals the current one are all highlighted. Choosing an item
                        // closes the menu before onFilterChange runs.
                        filterList.forEach { ele ->
                            val bgColor = if (curFilter.title == ele.title) QuabeVioTheme.colors.otAccentColor else Color.Transparent
                            DropdownMenuItem(
                                modifier = Modifier.background(bgColor),
                                onClick = { setFilterExpanded(false); onFilterChange(ele) },
                                text = { Text(ele.title) })
                        }

                    }
                }
            }
        }


        Row(  // Sort
            modifier = Modifier
                .weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // For favorites filter types the sort chip is replaced by an edit toggle, so sorting
            // cannot be opened there.
            if (LibraryFilterType.isFavoritesFilterType(curFilter.filterType)) {

                // Both labels call the same toggleEditFavorites. Only the text, Done or Edit,
                // depends on isEditingFavorites.
                if (isEditingFavorites) {
                    Text(
                        modifier = Modifier
                            .align(alignment = Alignment.Bottom)
                            .clickable { toggleEditFavorites.invoke()},
                        color = QuabeVioTheme.colors.otAccentColor,
                        fontSize = 14.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        fontWeight = FontWeight.W400,
                        textAlign = TextAlign.Center,
                        text = stringResource(id = R.string.done)
                    )
                } else {

                    Text(
                        modifier = Modifier
                            .align(alignment = Alignment.Bottom)
                            .clickable { toggleEditFavorites.invoke() },
                        color = QuabeVioTheme.colors.otAccentColor,
                        fontSize = 14.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        fontWeight = FontWeight.W400,
                        textAlign = TextAlign.Center,
                        text = stringResource(id = R.string.edit)
                    )
                }
            } else {
                // The label is the sort-colon string, a space, then curSort. Unlike the filter
                // chip, tapping opens the menu even in favorites edit mode, since this branch only
                // shows for non-favorites filters.
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                    modifier = Modifier.clickable { setSortExpanded(true) }
                ) {
                    Text(

                        modifier = Modifier
                            .align(alignment = Alignment.Bottom)
                            .absolutePadding(
                                left = 0.dp,
                                top = 0.dp,
                                right = 3.dp,
                                bottom = 0.dp
                            )
                            .weight(1f, fill = false),

                        color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        text = stringResource(id = R.string.library_sort_colon) + " " + curSort
                    )
                    // The chevron has no extra padding. The gap to the label comes from the
                    // label's 3dp right padding.
                    Icon(
                        painter = painterResource(id = QuabeVioTheme.icons.otChevronDown),
                        contentDescription = stringResource(id = R.string.sort),
                        modifier = Modifier.align(alignment = Alignment.CenterVertically),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                    )

                    CommonDropdownMenu(
                        expanded = sortExpanded,
                        onDismissRequest = { setSortExpanded(false) },
                    )
                    {
                        // In each pair, first is the id handed to onSortChange and second is the
                        // visible label matched against curSort. For example, with curSort "Title"
                        // and an entry (2, "Title"), that row is highlighted, and tapping it
                        // closes the menu and passes 2.
                        sortList.forEach { ele ->
                            DropdownMenuItem(
                                modifier = Modifier.background(
                                    if (curSort == ele.second) QuabeVioTheme.colors.otAccentColor
                                    else Color.Transparent
                                ),
                                onClick = { setSortExpanded(false); onSortChange(ele.first) },
                                text = { Text(ele.second) })
                        }

                    }
                }
            }
        }


        // The search column is end-aligned, and its icon and text form one clickable row, so
        // tapping either calls onSearchClicked.
        Row(    //Search
            modifier = Modifier
                .weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {

            Row(
                modifier = Modifier.clickable { onSearchClicked() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Icon(
                    painter = painterResource(id = QuabeVioTheme.icons.otSearch),
                    contentDescription = stringResource(id = R.string.search),
                    modifier = Modifier.size(20.dp),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteCC
                )

                Text(
                    color = QuabeVioTheme.colors.otBlackOrWhiteCC,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    text = stringResource(id = R.string.search)
                )
            }

        }
    }
}

/**
 * Builds the header row: an exit icon and title on the left, and store, notification and
 * more-options icons on the right. The overflow menu's open flag lives here in remembered state,
 * so it resets if this composable leaves composition.
 */
@Composable
fun LibraryTopBarMenu(
    onStoreClicked: () -> Unit,
    onNotificationClicked: () -> Unit,
    badgeNotifications: Boolean,
    onExitClicked: () -> Unit,
    isGridView: Boolean,
    toggleGridView: () -> Unit,
    toggleTabletViewMode: () -> Unit,
    allowTabletViewToggle: Boolean,
    navToLibrarySettings: () -> Unit,
    navToUpdates: () -> Unit,
){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(id = R.string.exit),
                modifier = Modifier.clickable { onExitClicked() },
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )

            // The Spacer has no size of its own. 15dp of horizontal padding on each side makes a
            // 30dp gap.
            Spacer(modifier = Modifier.padding(horizontal = 15.dp))

            Text(
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                text = stringResource(id = R.string.menu_library)
            )
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            Icon(
                painter = painterResource(id = QuabeVioTheme.icons.otStore),
                contentDescription = stringResource(id = R.string.text_engine_toolbar_store),
                modifier = Modifier.clickable { onStoreClicked() },
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )

            // 10dp padding on each side gives a 20dp gap between icons. The same applies at the
            // next spacer.
            Spacer(modifier = Modifier.padding(horizontal = 10.dp))
            // The badge is always composed. With badgeNotifications false it is drawn transparent
            // rather than removed, so the box lays out the same either way. The whole box, with
            // LibraryTopBarLambda1 as its content, is clickable.
            BadgedBox(
                badge = {
                    Badge( containerColor = if(badgeNotifications){ MelvoVioCustomColors.OT_RED_2 } else {Color.Transparent} )
                },
                modifier = Modifier.clickable { onNotificationClicked() } )
            { LibraryTopBarLambda1() }

            Spacer(modifier = Modifier.padding(horizontal = 10.dp))

            // The destructured setter goes to LibraryOverflowDropdown, which opens and closes on
            // this flag and resets it to false whenever it is dismissed or an item is chosen.
            val (dropdownEnabled, setDropdownEnabled) = remember {mutableStateOf(false)}

            Icon(
                painter = painterResource(id = QuabeVioTheme.icons.otMoreHorizontal),
                contentDescription = stringResource(id = R.string.quick_settings_more_options),
                modifier = Modifier.clickable { setDropdownEnabled(true) },
                tint = QuabeVioTheme.colors.otBlackOrWhite8A
            )

            // The arguments are positional, so they must stay in LibraryOverflowDropdown's
            // parameter order. Swapping two of the same type would compile and silently rewire the
            // actions.
            LibraryOverflowDropdown(dropdownEnabled, setDropdownEnabled, isGridView, toggleGridView, toggleTabletViewMode,  allowTabletViewToggle, navToLibrarySettings, navToUpdates)
        }

    }
}

/**
 * Shows the overflow menu items. Every item sets the open flag to false before running its action,
 * so the menu is closed even if the action navigates away.
 */
@Composable
private fun LibraryOverflowDropdown(
    dropdownEnabled: Boolean,
    setDropdownEnabled: (Boolean) -> Unit,
    isGridView: Boolean,
    toggleGridView: () -> Unit,
    toggleTabletViewMode: () -> Unit,
    allowTabletViewToggle: Boolean,
    navToLibrarySettings: () -> Unit,
    navToUpdates: () -> Unit,
){
    CommonDropdownMenu(
        expanded = dropdownEnabled,
        onDismissRequest = { setDropdownEnabled(false) },
    ) {
        // The label names the mode the tap switches to: in grid view it offers list view,
        // otherwise grid view.
        LibraryDropdownMenuItem(
           text =  if (isGridView) stringResource(R.string.enable_list_view) else stringResource(R.string.enable_grid_view),
            onClick =  { setDropdownEnabled(false); toggleGridView.invoke() },
        )

        // The fullscreen toggle appears only when UIUtils.isTablet() and allowTabletViewToggle are
        // both true. If either is false the item is absent, not disabled.
        if(UIUtils.isTablet() && allowTabletViewToggle) {
            LibraryDropdownMenuItem(
                text =  stringResource(R.string.library_toggle_fullscreen),
                onClick =  { setDropdownEnabled(false); toggleTabletViewMode.invoke() },
            )
        }

        LibraryDropdownMenuItem(
            text = stringResource(R.string.library_settings),
            onClick = { setDropdownEnabled(false); navToLibrarySettings.invoke() },
        )

        LibraryDropdownMenuItem(
            text = stringResource(R.string.store_updates),
            onClick = { setDropdownEnabled(false); navToUpdates.invoke() },
        )
    }
}

/**
 * Renders tabs in the collection's iteration order. Selection compares each position with
 * currentTab.tabIndex, and the indicator indexes tabPositions by tabIndex. Each route's tabIndex
 * must therefore equal its position in tabs. A tabIndex outside 0 until tabs.size throws when the
 * indicator is drawn.
 */
@Composable
fun LibraryTopBarTabs(
    tabs: Collection<LibraryMainScreenRoutes>,
    currentTab: LibraryMainScreenRoutes,
    onTabClicked : (LibraryMainScreenRoutes) -> Unit,
){
    // Picks the longest resolved tab name by character count. The strict > keeps the earlier name
    // on a tie, and an empty collection yields "". For example, "All", "Downloaded" and
    // "Favorites" give "Downloaded" (10 versus 9 characters).
    val longestTabString = tabs.fold("", {acc, curTab -> val string = stringResource(curTab.screenName); if(string.length > acc.length) string else acc })

    // Material TabRow with a transparent background. The content color is derived from the library
    // background color, so the tab text contrasts with that surface.
    TabRow(
        selectedTabIndex = currentTab.tabIndex,
        backgroundColor = Color.Transparent,
        contentColor = contentColorFor(QuabeVioTheme.colors.otLibraryBackground),
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                modifier = Modifier.tabIndicatorOffset(tabPositions[currentTab.tabIndex]),
                height = 2.dp,
                color = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        }
    )
    {
        // All tabs share the row width equally. Each tab fits the same longest string to its own
        // width, so every label ends up with the same font size even though each tab remembers its
        // own state.
        tabs.forEachIndexed { index, tab->
            Tab(
                selected=currentTab.tabIndex == index,
                onClick = {onTabClicked(tab)},
                text = {
                    val maxTextSize = remember { mutableStateOf(16.sp) }
                    Box(contentAlignment = Alignment.TopStart) {
                        // Invisible longest tab name; its fitted size is shared by all tab labels
                        AutoSizeFontSizeToFitWidth(longestTabString, 16.sp, Color.Transparent, QuabeVioTheme.typography.sourceSansPro,
                            Modifier.fillMaxWidth(), FontWeight.W400, captureResizedFontSize = { maxTextSize.value = it })
                        // The label starts at 16sp. It takes the fitted size once
                        // AutoSizeFontSizeToFitWidth reports through captureResizedFontSize and
                        // the state change recomposes the tab.
                        Text(
                            text = stringResource(id = tab.screenName),
                            modifier = Modifier.align(Alignment.Center),
                            fontSize = maxTextSize.value,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            fontWeight = FontWeight.W400,
                            letterSpacing = 0.sp,
                            maxLines = 1,
                        )
                    }
                },
                modifier = Modifier.padding(0.dp),
            )
        }
    }
}
