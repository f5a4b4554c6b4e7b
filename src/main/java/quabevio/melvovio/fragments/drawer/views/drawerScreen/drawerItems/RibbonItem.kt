/*
 * Renders the ribbon entry of the drawer. It sets the entry's icon, localized title, chevron and
 * drawer type, then passes these along with the caller's sub-list callbacks to
 * BasicDrawerItemListed. The sub-list shows only when the caller's last selected drawer list is
 * RIBBON, so selection state stays with the caller and nothing is held here.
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

@Composable
fun RibbonItem(
    onRibbonClicked: () -> Unit,
    lastSelectedDrawerList: DrawerItemsEnum,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (DrawerSubItem, DrawerItemsEnum) -> Unit,
    onSubListGloballyPositioned: (LayoutCoordinates) -> Unit
) {
    val icon = QuabeVioTheme.icons.otRibbonIcon
    val iconDescription = stringResource(id = R.string.ann_type_name_book_ribbons)
    val trailingIcon = QuabeVioTheme.icons.otChevronRight
    val associatedDrawerType = DrawerItemsEnum.RIBBON
    // For example, if lastSelectedDrawerList is BOOKMARKS this is false, and the sub-list stays
    // hidden even when subList has items.
    val selected = lastSelectedDrawerList == associatedDrawerType

    BasicDrawerItemListed(
        drawerIcon = icon,
        drawerTitleText = iconDescription,
        drawerActionIcon = trailingIcon,
        onDrawerItemClicked = onRibbonClicked,
        drawerType = associatedDrawerType,
        showSubList = selected,
        subList = subList,
        loadMoreSubListItems = loadMoreSubListItems,
        navToSubItem = navToSubItem,
        onSubListGloballyPositioned = onSubListGloballyPositioned
    )
}
