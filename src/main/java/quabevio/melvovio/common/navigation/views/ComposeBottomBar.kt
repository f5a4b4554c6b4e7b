/*
 * Draws a Material bottom navigation bar with one item per tab and reports the bar's window bounds
 * to the caller. The bar holds no selection state of its own. A click only passes the tab to the
 * callback, so the caller must send that tab back as curTab before the highlight and the larger
 * label move to it. The preview keeps the tab list and current tab in remembered state and updates
 * the current tab from the callback, which shows the round trip the real caller needs.
 */
package quabevio.melvovio.common.navigation.views

import android.graphics.Rect
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.navigation.models.BottomBarTab
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowTabsEnum
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * When curTab is null, an item counts as selected only if its own index is also null, because the
 * comparison falls back to null.
 */
@Composable
fun ComposeBottomBar(
    tabs: List<BottomBarTab>,
    curTab: BottomBarTab?,
    onTabChangeCallback: (BottomBarTab) -> Unit,
    updateBottomBarPosition: (Rect) -> Unit
) {
    val backgroundColor = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor

    // Reports the bar's bounds in window coordinates
    val modifier = Modifier
        .padding(0.dp)
        .onGloballyPositioned { position ->
            val rect = Rect(
                position.positionInWindow().x.toInt(),
                position.positionInWindow().y.toInt(),
                (position.positionInWindow().x.toInt() + position.size.width),
                (position.positionInWindow().y.toInt() + position.size.height)
            )
            // The positioning callback runs after layout and again when the position changes, so
            // the callback can receive a new Rect many times. The float coordinates are cut down
            // to ints. For example, a position of (0.0, 1800.7) with a size of 1080x168 gives
            // Rect(0, 1800, 1080, 1968).
            updateBottomBarPosition(rect)
        }

    BottomNavigation(modifier = modifier, backgroundColor = backgroundColor) {
        // Selection is matched by index and not by object identity, so any tab whose index equals
        // curTab's index is highlighted.
        tabs.forEach { tab ->
            val isItemSelected = tab.index == curTab?.index

            // The padding here is zero on every side, so the item gets no extra space beyond the
            // default.
            val itemModifier = Modifier
                .absolutePadding(0.dp, 0.dp, 0.dp, 0.dp)


            // The click handler does not change the selected flag itself. The flag changes only
            // when the caller recomposes with a new curTab.
            BottomNavigationItem(
                selected = isItemSelected,
                onClick = {
                    onTabChangeCallback(tab)
                },
                icon = {
                    Row(
                        modifier = Modifier.fillMaxWidth(1f),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // The row fills the item's width and centres this column, which in turn
                        // centres the icon above the label.
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // When selection changes, the label size animates rather than jumping.
                            // The newly selected tab grows from 12sp to 14sp while the previous
                            // one shrinks back to 12sp.
                            val textSize by animateFloatAsState(if (isItemSelected) 14f else 12f)
                            // The content description reuses the label string, so screen readers
                            // announce the same name that is shown.
                            Icon(
                                painterResource(tab.iconResource()),
                                contentDescription = stringResource(tab.nameResource)
                            )

                            // The label is limited to one line with an ellipsis, so a long name is
                            // cut off instead of wrapping when it grows to 14sp.
                            Text(
                                text = stringResource(tab.nameResource),
                                fontSize = textSize.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                },
                modifier = itemModifier,
                alwaysShowLabel = true,
                selectedContentColor = QuabeVioTheme.colors.composeBottomBarColors.iconSelectedColor,
                unselectedContentColor = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor
            )

        }
    }

}

@Composable
@Preview
fun SampleBottomBar() {
    val tabList: MutableState<List<BottomBarTab>> = remember {
        mutableStateOf<List<BottomBarTab>>(
            listOf(
                BottomBarTab(
                    R.string.split_tab_rg_text,
                    { QuabeVioTheme.icons.otResourceGuideTab },
                    SplitWindowTabsEnum.RESOURCE_GUIDE,
                    "resource_guide"
                ),
                BottomBarTab(
                    R.string.split_tab_parallel_text,
                    { QuabeVioTheme.icons.otParallelTab },
                    SplitWindowTabsEnum.PARALLEL,
                    "parallel"
                ),
                BottomBarTab(
                    R.string.split_tab_notes_text,
                    { QuabeVioTheme.icons.otNotesTab },
                    SplitWindowTabsEnum.NOTES,
                    "notes"
                ),
                BottomBarTab(
                    R.string.split_tab_lookup_text,
                    { QuabeVioTheme.icons.otLookupTab },
                    SplitWindowTabsEnum.LOOKUP,
                    "lookup"
                )
            )
        )
    }
    // The current tab starts at the first entry, which requires the list to be non-empty.
    val curTab = remember { mutableStateOf<BottomBarTab>(tabList.value[0]) }
    QuabeVioTheme {
        // The selection callback writes into curTab, which recomposes the bar with the new
        // selection. The bounds callback is left empty.
        ComposeBottomBar(tabList.value,
            curTab.value,
            { newTab ->
                curTab.value = newTab
            },
            {}
        )
    }
}
