/*
 * Passes the notes icon, title and chevron to BasicDrawerItemListed with DrawerItemsEnum.NOTES as
 * its type, and hands the sub-list, its paging callback, its navigation callback and its
 * positioning callback through unchanged.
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
 * Drawer entry for notes, like the other annotation entries: its sub-list of recent notes is open
 * while notes is the last selected drawer list.
 */
@Composable
fun NotesItem(
    onNotesClicked: () -> Unit,
    lastSelectedDrawerList: DrawerItemsEnum,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (DrawerSubItem, DrawerItemsEnum) -> Unit,
    onSubListGloballyPositioned: (LayoutCoordinates) -> Unit
) {
    // showSubList compares the last selected list with NOTES, the same value passed as drawerType;
    // change both together, or the sub-list opens under another entry's selection.
    BasicDrawerItemListed(
        drawerIcon = QuabeVioTheme.icons.otNotesIcon,
        drawerTitleText = stringResource(R.string.ann_type_name_notes),
        drawerActionIcon = QuabeVioTheme.icons.otChevronRight,
        onDrawerItemClicked = onNotesClicked,
        drawerType = DrawerItemsEnum.NOTES,
        showSubList = lastSelectedDrawerList == DrawerItemsEnum.NOTES,
        subList = subList,
        loadMoreSubListItems = loadMoreSubListItems,
        navToSubItem = navToSubItem,
        onSubListGloballyPositioned = onSubListGloballyPositioned
    )
}
