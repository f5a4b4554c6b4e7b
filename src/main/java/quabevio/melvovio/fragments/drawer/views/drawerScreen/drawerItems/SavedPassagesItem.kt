/*
 * Renders the saved passages entry of the drawer. It sets its icon, localized title and chevron,
 * tags itself with DrawerItemsEnum.BOOKMARKS, and hands these plus the caller's callbacks to
 * BasicDrawerItemListed. Whether the sub-list shows depends only on the caller's last selected
 * drawer list, so no state is kept here.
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
fun SavedPassagesItem(
    onSavedPassagesClicked: () -> Unit,
    lastSelectedDrawerList: DrawerItemsEnum,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (DrawerSubItem, DrawerItemsEnum) -> Unit,
    onSubListGloballyPositioned: (LayoutCoordinates) -> Unit
) {
    val icon = QuabeVioTheme.icons.otSavedPassagesIcon
    val iconDescription = stringResource(id = R.string.annotations_saved_passages)
    val trailingIcon = QuabeVioTheme.icons.otChevronRight
    // This tag is passed as drawerType and is also what selection is compared against below, so
    // the caller must report BOOKMARKS as last selected to expand this entry.
    val associatedDrawerType = DrawerItemsEnum.BOOKMARKS
    val selected = lastSelectedDrawerList == associatedDrawerType

    BasicDrawerItemListed(
        drawerIcon = icon,
        drawerTitleText = iconDescription,
        drawerActionIcon = trailingIcon,
        onDrawerItemClicked = onSavedPassagesClicked,
        drawerType = associatedDrawerType,
        showSubList = selected,
        subList = subList,
        loadMoreSubListItems = loadMoreSubListItems,
        navToSubItem = navToSubItem,
        onSubListGloballyPositioned = onSubListGloballyPositioned
    )
}
