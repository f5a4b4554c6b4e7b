/*
 * Builds the items of the toolbar's overflow dropdown inside a column. Store and Settings are
 * added depending on how many icons the toolbar has room for, while Search and Ribbon are listed
 * at any count. Every item's click first sets the shared dropdown flag to false, closing the menu,
 * and then reports its MainMenuItem to the view model with the stored paddings.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import quabevio.melvovio.R
import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainMenuItem
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * ribbonActive is read during composition, so a change to it recomposes the dropdown and swaps the
 * ribbon icon and tint.
 */
private class MainToolbarOverflowContent(
    private val numIconsAllowed: Float,
    private val showOverflowDropdown: MutableState<Boolean>,
    private val mainToolbarViewModel: IMainToolbarViewModel,
    private val topSystemBarPadding: Int,
    private val leftNavBarPadding: Int,
    private val ribbonActive: State<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Store and Settings only appear here when they don't fit in the toolbar
        if (numIconsAllowed < 5) {
            OverflowDropdownMenuItem(
                painter = painterResource(id = QuabeVioTheme.icons.otMenuStore),
                contentDescription = stringResource(R.string.store),
                onClick = {
                    showOverflowDropdown.value = false
                    mainToolbarViewModel.menuItemClicked(
                        MainMenuItem.Store, topSystemBarPadding, leftNavBarPadding
                    )
                }
            )
        }

        // Settings uses a threshold one higher: 5.0 lists Settings but not Store, and 6.0 or more
        // lists neither.
        if (numIconsAllowed < 6) {
            OverflowDropdownMenuItem(
                painter = painterResource(id = QuabeVioTheme.icons.otMenuSettings),
                contentDescription = stringResource(R.string.settings),
                onClick = {
                    showOverflowDropdown.value = false
                    mainToolbarViewModel.menuItemClicked(
                        MainMenuItem.Settings, topSystemBarPadding, leftNavBarPadding
                    )
                }
            )
        }

        // Search has no threshold and is listed at every icon count.
        OverflowDropdownMenuItem(
            painter = painterResource(id = QuabeVioTheme.icons.otMenuSearch),
            contentDescription = stringResource(R.string.search),
            onClick = {
                showOverflowDropdown.value = false
                mainToolbarViewModel.menuItemClicked(
                    MainMenuItem.Search, topSystemBarPadding, leftNavBarPadding
                )
            }
        )

        // The filled ribbon icon marks the ribbon as active; the outline icon is used otherwise.
        val ribbonIcon = if (ribbonActive.value) {
            QuabeVioTheme.icons.otMenuRibbonFilled
        } else {
            QuabeVioTheme.icons.otMenuRibbon
        }
        // Ribbon also switches its tint on the same flag, using the badge color when active and
        // the tertiary foreground color otherwise.
        OverflowDropdownMenuItem(
            painter = painterResource(id = ribbonIcon),
            contentDescription = stringResource(R.string.annotation_type_ribbon),
            onClick = {
                showOverflowDropdown.value = false
                mainToolbarViewModel.menuItemClicked(
                    MainMenuItem.Ribbon, topSystemBarPadding, leftNavBarPadding
                )
            },
            tint = if (ribbonActive.value) QuabeVioTheme.colors.otBadgeColor else QuabeVioTheme.colors.otTertiaryForeground
        )
    }
}
