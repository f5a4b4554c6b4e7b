/*
 * Renders the Tags entry of the drawer by handing a fixed icon, title, chevron and the TAGS type
 * to BasicDrawerItemListed. Every callback and the sub list pass through unchanged.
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
 * Holds no state of its own: the caller owns the selection and the loaded sub list items.
 */
@Composable
fun TagsItem(
    onTagsClicked: () -> Unit,
    lastSelectedDrawerList: DrawerItemsEnum,
    subList: List<DrawerSubItem>,
    loadMoreSubListItems: () -> Unit,
    navToSubItem: (DrawerSubItem, type: DrawerItemsEnum) -> Unit,
    onSubListGloballyPositioned: (coOrdinates: LayoutCoordinates) -> Unit
) {
    // The sub list shows only while lastSelectedDrawerList equals TAGS; any other value hides it,
    // though subList is still passed.
    BasicDrawerItemListed(
        drawerIcon = QuabeVioTheme.icons.otTagsIcon,
        drawerTitleText = stringResource(R.string.tags),
        drawerActionIcon = QuabeVioTheme.icons.otChevronRight,
        onDrawerItemClicked = onTagsClicked,
        drawerType = DrawerItemsEnum.TAGS,
        showSubList = lastSelectedDrawerList == DrawerItemsEnum.TAGS,
        subList = subList,
        loadMoreSubListItems = loadMoreSubListItems,
        navToSubItem = navToSubItem,
        onSubListGloballyPositioned = onSubListGloballyPositioned
    )
}
