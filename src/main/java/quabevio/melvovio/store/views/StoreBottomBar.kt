/*
 * Renders the store's five-tab bottom navigation bar. It highlights the tab whose route matches
 * curTab and shows a numeric badge over any tab whose route is a key in badgeMap. A click first
 * calls onTabChangeCallback, then writes the tab into curTab, so the bar recomposes with the new
 * selection. Every label uses one font size: a hidden sizer fits the longest title and stores its
 * size in labelSize, which each label reads.
 */
package quabevio.melvovio.store.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.store.views.BottomBarCompose.StoreTab
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The caller owns curTab and badgeMap. Both are snapshot state, so changes made elsewhere also
 * recompose the bar. badgeMap maps a tab route to the count shown on that tab.
 */
@Composable
fun StoreBottomBar(
    onTabChangeCallback: (StoreTab) -> Unit,
    badgeMap: SnapshotStateMap<Int, Int>,
    curTab: MutableState<StoreTab>
) {
    // The order of this list sets the left-to-right order of the tabs.
    val items = listOf(
        StoreTab.Home,
        StoreTab.Categories,
        StoreTab.Recommended,
        StoreTab.Wishlist,
        StoreTab.Account
    )
    // One label size for all tabs: the longest title's size fitted to a tab's width.
    val longestTitle = items.map { stringResource(id = it.title) }.maxBy { it.length }
    // Holds 10.sp until the sizer reports a fitted size through captureResizedFontSize. Because
    // remember has no key, the last reported size survives recompositions.
    val labelSize = remember { mutableStateOf(10.sp) }
    // Material 2 BottomNavigation is mixed with Material 3 Badge, Icon and Text, so theming comes
    // from QuabeVioTheme rather than either MaterialTheme.
    BottomNavigation(
        backgroundColor = QuabeVioTheme.colors.storeNavBarColors.backgroundColor
    ) {
        items.forEach { tab ->
            val selected = tab.route == curTab.value.route
            // One colour serves as both the icon tint and the label text colour, so both follow
            // the selection.
            val tintColor2use = if (selected) {
                QuabeVioTheme.colors.storeNavBarColors.iconSelectedColor
            } else {
                QuabeVioTheme.colors.storeNavBarColors.iconUnselectedColor
            }
            BottomNavigationItem(
                icon = {
                    if (badgeMap.containsKey(tab.route)) {
                        // The badge appears only when the route is a key. A key mapped to 0 still
                        // shows "0". For example, badgeMap = {Wishlist's route → 3} puts "3" over
                        // Wishlist only.
                        BadgedBox(
                            badge = {
                                Badge(containerColor = QuabeVioTheme.colors.storeNavBarColors.badgeColor) {
                                    // The !! relies on the containsKey check just above, since the
                                    // map's values are non-null Ints.
                                    Text(
                                        text = badgeMap[tab.route]!!.toString(),
                                        color = QuabeVioTheme.colors.storeNavBarColors.badgeTextColor
                                    )
                                }
                            }
                        ) {
                            Icon(
                                painter = painterResource(id = tab.icon),
                                contentDescription = stringResource(id = tab.title),
                                tint = tintColor2use
                            )
                        }
                    } else {
                        Icon(
                            painter = painterResource(id = tab.icon),
                            contentDescription = stringResource(id = tab.title),
                            tint = tintColor2use
                        )
                    }

                },
                label = {
                    Box {
                        // Draws the longest title in a transparent colour across the full width,
                        // with its semantics cleared. It is neither visible nor announced and
                        // serves only to measure. Every tab runs its own sizer, and each one
                        // writes the same labelSize.
                        AutoSizeFontSizeToFitWidth(longestTitle, 10.sp, Color.Transparent, FontFamily.Default,
                            Modifier.fillMaxWidth().clearAndSetSemantics {}, FontWeight.Normal, captureResizedFontSize = { labelSize.value = it })
                        // Drawn centred on top of the sizer in the same Box. With one line and an
                        // ellipsis, a title that still overflows is cut off instead of wrapping.
                        Text(
                            text = stringResource(id = tab.title),
                            modifier = Modifier.align(Alignment.Center),
                            color = tintColor2use,
                            fontSize = labelSize.value,
                            letterSpacing = 0.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                },
                selected = selected,
                onClick = {
                    onTabChangeCallback(tab)
                    curTab.value = tab
                }
            )
        }
    }
}
