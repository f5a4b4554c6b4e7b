/*
 * Renders the drawer's reading-history entry through the same shared listed-item composable, with
 * a fixed icon, title, chevron and the HISTORY type. Every callback and the sub-list pass straight
 * through to it.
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
 * Holds no state: whether this item's sub-list shows is worked out from lastSelectedDrawerList on
 * each recomposition.
 */
@Composable
fun HistoryItem(
    onHistoryClicked: () -> Unit,
    lastSelectedDrawerList: DrawerItemsEnum,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (item : DrawerSubItem, highlightsEnum: DrawerItemsEnum) -> Unit,
    onSubListGloballyPositioned: (LayoutCoordinates) -> Unit
){
    // showSubList is true only when HISTORY was selected last; for example, with HIGHLIGHTS
    // selected, this call passes false.
    BasicDrawerItemListed(
        drawerIcon = QuabeVioTheme.icons.otHistoryIcon,
        drawerTitleText = stringResource(R.string.reading_history),
        drawerActionIcon = QuabeVioTheme.icons.otChevronRight,
        drawerType = DrawerItemsEnum.HISTORY,
        showSubList = lastSelectedDrawerList == DrawerItemsEnum.HISTORY,
        onDrawerItemClicked = onHistoryClicked,
        subList = subList,
        loadMoreSubListItems = loadMoreSubListItems,
        onSubListGloballyPositioned = onSubListGloballyPositioned,
        navToSubItem = navToSubItem
    )
}
