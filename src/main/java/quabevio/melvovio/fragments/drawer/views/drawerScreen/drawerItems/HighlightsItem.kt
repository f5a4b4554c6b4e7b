/*
 * Renders the drawer's Highlights entry through the shared listed-item composable, with a fixed
 * icon, title, chevron and the HIGHLIGHTS type. The caller's click, paging, positioning and
 * navigation callbacks pass through unchanged.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.fragments.drawer.models.DrawerItemsEnum
import quabevio.melvovio.fragments.drawer.models.DrawerSubItem
import quabevio.melvovio.fragments.drawer.views.common.BasicDrawerItemListed
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Keeps no state of its own, so the caller must change lastSelectedDrawerList for the sub-list to
 * open or close.
 */
@Composable
fun HighlightsItem(
    onHighlightsClicked: () -> Unit,
    lastSelectedDrawerList : DrawerItemsEnum,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (item : DrawerSubItem, highlightsEnum: DrawerItemsEnum) -> Unit,
    onSubListGloballyPositioned: (LayoutCoordinates) -> Unit
){
    // showSubList is true only when HIGHLIGHTS was selected last; if HISTORY was, the subList is
    // still passed but with the flag false.
    BasicDrawerItemListed(
        drawerIcon = QuabeVioTheme.icons.otHighlightsIcon,
        drawerTitleText = stringResource(R.string.highlights),
        drawerActionIcon = QuabeVioTheme.icons.otChevronRight,
        drawerType = DrawerItemsEnum.HIGHLIGHTS,
        showSubList = lastSelectedDrawerList == DrawerItemsEnum.HIGHLIGHTS,
        onDrawerItemClicked = onHighlightsClicked,
        subList = subList,
        loadMoreSubListItems= loadMoreSubListItems,
        onSubListGloballyPositioned = onSubListGloballyPositioned,
        navToSubItem = navToSubItem
    )
}
