/*
 * Builds, rather than renders, a composable lambda for the split window's bottom area, and the
 * caller invokes it later inside composition. When toolbarVisible flips, AnimatedVisibility
 * expands or shrinks the content vertically over a 300 ms tween, so the bar slides in and out
 * instead of appearing at once. Inside, a shadow strip sits above the tab bar. The bar reads the
 * current tab from splitWindowData and reports tab changes and position updates through
 * splitStateModel's callbacks.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import quabevio.melvovio.common.CustomVerticalShadow
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum
import quabevio.melvovio.fragments.split.views.common.SplitWindowBottomBar
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * Returns the composable lambda that slides the split window's tab bar in and out with the toolbar.
 */
fun SplitWindowToolbarContent(
    toolbarVisible: Boolean,
    splitWindowData: SplitWindowDataModel,
    splitStateModel: SplitWindowStateModel
): @Composable () -> Unit =
    {
        AnimatedVisibility(
            modifier = Modifier.background(QuabeVioTheme.colors.otTransparent),
            visible = toolbarVisible,
            enter = expandVertically(tween(300)),
            exit = shrinkVertically(
                tween(300)),
        ) {
            // The shadow and the bar share one AnimatedVisibility, so they expand and shrink
            // together.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The gradient runs from transparent at the top to
                // MelvoVioCustomColors.OT_BLACK_1_24 at the bottom, just above the bar.
                CustomVerticalShadow(
                    topColor = QuabeVioTheme.colors.otTransparent,
                    bottomColor = MelvoVioCustomColors.OT_BLACK_1_24
                )

                // The highlighted tab follows splitWindowData.tab, not the tap itself.
                SplitWindowBottomBar(
                    tabs = SplitWindowTabsEnum.getTabList(),
                    curTab = splitWindowData.tab,
                    onTabChangeCallback = splitStateModel.onTabChanged,
                    updateBottomBarPosition = splitStateModel.onUpdateBottomBarPosition
                )
            }
        }
    }
