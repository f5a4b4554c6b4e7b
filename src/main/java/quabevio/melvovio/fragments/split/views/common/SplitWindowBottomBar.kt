/*
 * Draws the split window's bottom navigation bar, with one item per entry in tabs in their given
 * order, and reports the bar's window bounds to the caller through updateBottomBarPosition.
 * Selection is not stored here. An item is highlighted only when its id equals curTab's id. A tap
 * only passes the tab to onTabChangeCallback, so the caller must supply the chosen tab back as
 * curTab before the highlight moves. Each item draws its own icon and text inside the icon slot,
 * and the text size animates between 12 and 14 sp.
 */
package quabevio.melvovio.fragments.split.views.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SplitWindowBottomBar(
    tabs: List<SplitWindowTabsEnum>,
    curTab: SplitWindowTabsEnum?,
    onTabChangeCallback: (SplitWindowTabsEnum) -> Unit,
    updateBottomBarPosition: (bottomBarBounds: Rect) -> Unit
) {
    // Read once per composition. The items below read the same theme colors directly rather than
    // through this value.
    val composeBottomBarColors = QuabeVioTheme.colors.composeBottomBarColors

    // onGloballyPositioned runs after layout and again whenever the bar's position or size
    // changes, so updateBottomBarPosition can receive the same bounds many times. The isAttached
    // check skips coordinates from a node that is no longer attached.
    NavigationBar(
        modifier = Modifier
            .padding(0.dp)
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached) {
                    // report the bar's bounds in window coordinates
                    val bottomBarBounds = coordinates.boundsInWindow()
                    updateBottomBarPosition(bottomBarBounds)
                }
            },
        containerColor = composeBottomBarColors.backgroundColor
    ) {
        for (tab in tabs) {

            // A null curTab leaves every item unselected. Because the comparison is by id, every
            // tab whose id matches curTab's id shows as selected.
            val isItemSelected = if (curTab == null) {
                false
            } else {
                tab.id == curTab.id
            }

            // onClick also fires for the tab that is already selected, so the callback receives
            // repeat selections. Label is null and the text sits in the icon slot, so the item's
            // own label layout is bypassed. The selected indicator color is transparent, so no
            // highlight shape is drawn behind the selected item.
            NavigationBarItem(
                selected = isItemSelected,
                onClick = {
                    onTabChangeCallback(tab)
                },
                icon = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Animates toward 14 when this item becomes selected and back to 12
                            // when it is deselected. For example, switching tabs grows the new
                            // tab's label while the old one shrinks at the same time.
                            val animatedLabelSize by animateFloatAsState(
                                targetValue = if (isItemSelected) 14f else 12f,
                                label = "nav_bar_icon_size_change"
                            )

                            // The tint is set explicitly from the same theme colors used in the
                            // item's color set.
                            Icon(
                                painter = painterResource(tab.iconResource()),
                                contentDescription = stringResource(tab.nameResource),
                                tint = if (isItemSelected) QuabeVioTheme.colors.composeBottomBarColors.iconSelectedColor else QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor
                            )

                            // maxLines of 1 with an ellipsis keeps a long name on one line even at
                            // the larger 14 sp size.
                            Text(
                                text = stringResource(tab.nameResource),
                                fontSize = animatedLabelSize.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis

                            )
                        }
                    }
                },
                label = null,
                alwaysShowLabel = true,
                modifier =
                Modifier.absolutePadding(
                    left = 0.dp,
                    right = 0.dp,
                    top = 0.dp,
                    bottom = 0.dp
                ),
                colors = NavigationBarItemColors(
                    selectedIconColor = QuabeVioTheme.colors.composeBottomBarColors.iconSelectedColor,
                    selectedTextColor = QuabeVioTheme.colors.composeBottomBarColors.iconSelectedColor,
                    selectedIndicatorColor = QuabeVioTheme.colors.otTransparent,
                    unselectedIconColor = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor,
                    unselectedTextColor = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor,
                    disabledIconColor = QuabeVioTheme.colors.otGrayedOutColor,
                    disabledTextColor = QuabeVioTheme.colors.otGrayedOutColor
                )
            )
        }
    }
}
