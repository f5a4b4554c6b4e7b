/*
 * Builds the main screen's top toolbar. It shows a 56dp row holding a badge-bearing drawer button
 * and a row of menu icons, with the verse chooser beneath it. The width of the enclosing
 * BoxWithConstraints decides how many icons fit in the row. Icons that don't fit move into a
 * MoreVert overflow dropdown, so from 5 to 7 slots Store, Settings, Search and Ribbon are split
 * between bar and menu. Every user action is forwarded to the IMainToolbarViewModel, mostly
 * through menuItemClicked with a MainMenuItem and the window inset values, while several icons
 * also send their positions back through the update…Position methods. The State parameters are
 * read during composition, so changes to badge count, ribbon, lock or study-center flags recompose
 * the toolbar.
 */
package quabevio.melvovio.fragments.main.views

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.fragments.main.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.fragments.main.viewmodel.MainMenuItem
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils

/**
 * Must run inside a BoxWithConstraints, because maxWidth from that scope drives the icon count.
 * The State arguments are read here rather than being passed in as plain values, so each read ties
 * recomposition of this toolbar to that state.
 */
@Composable
internal fun BoxWithConstraintsScope.MainToolbarContent(
    localConfig: Configuration,
    badgeCount: State<Int>,
    mainToolbarViewModel: IMainToolbarViewModel,
    ribbonActive: State<Boolean>,
    studyCenterShown: State<Boolean>,
    toolbarLocked: State<Boolean>,
    verseChooserText: State<String>
) {
    // All landscape checks below read this parameter rather than the ambient configuration: the
    // slot count, the lock button and VerseChooser's isLandscape.
    val config = localConfig // Use the passed config
    // Number of 48dp buttons that fit in the available width; one fewer in landscape
    val buttonSize =
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example: a maxWidth of 800dp gives 800/48 = 16.67, minus 1 is 15.67,
            // floored to 15, so every icon fits and no overflow menu is shown.
            kotlin.math.floor(this.maxWidth.value / (48f) - 1)
        } else {
            // Portrait example: 320dp gives 6.67, floored to 6, so Store and Settings sit in the
            // bar while Search and Ribbon go to the overflow menu; 360dp gives 7.5, floored to 7,
            // and shows all icons. The result is a Float compared against whole numbers below.
            kotlin.math.floor(this.maxWidth.value / (48f))
        }

    // Density converts the insets to pixels, so both values below are Int pixel counts, not dp.
    val density = LocalDensity.current
    // The left inset comes from the navigation bars only, with the direction fixed to Ltr so it
    // always measures the physical left edge, even in right-to-left locales.
    val left = WindowInsets.navigationBars.getLeft(density, LayoutDirection.Ltr)
    // The top inset covers all system bars. Both inset values are captured when the click lambdas
    // below are created and are passed with every menuItemClicked call, so a change in insets
    // reaches the view model only after recomposition.
    val top = WindowInsets.systemBars.getTop(density)
    // The toolbar row is composed first and the verse chooser is stacked beneath it.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) // Use Column to stack children vertically
    {
        // Use a Row for the main toolbar items
        Row(
            Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(start = 10.dp, end = 2.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically)
        {
            // Menu Icon
            MainMenuIcon(
                painter = painterResource(id = QuabeVioTheme.icons.otBurgerMenu),
                contentDescription = stringResource(id = R.string.main_menu),
                badgeCount = badgeCount.value, // *** Read State value here in composable scope ***
                onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Drawer, top, left) }, // *** ViewModel call in lambda ***
            )

            // Use another Row for the icons
            Row(
                modifier = Modifier.fillMaxWidth(), // Fill remaining space
                horizontalArrangement = if (UIUtils.isTablet()) Arrangement.End else Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top

            ) { // *** Scope for nested Row children ***

                // Library Icon - Uses otMenuLibrary
                MainMenuIcon(
                    painter = painterResource(id = QuabeVioTheme.icons.otMenuLibrary),
                    contentDescription = stringResource(id = R.string.library),
                    onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Library, top, left) }, // *** ViewModel call in lambda ***
                    onPositionRect = { mainToolbarViewModel.updateLibraryPosition(it) }, // *** ViewModel call in lambda ***
                )
                // Daily Reading Icon - Uses otMenuDailyReading
                MainMenuIcon(
                    painter = painterResource(id = QuabeVioTheme.icons.otMenuDailyReading),
                    contentDescription = stringResource(id = R.string.daily_reading),
                    onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.DailyReading, top, left) }, // *** ViewModel call in lambda ***
                    onPositionRect = { mainToolbarViewModel.updateReadingPlansPosition(it) }, // *** ViewModel call in lambda ***
                )

                // Add further items only when enough buttons fit
                if (buttonSize >= 5) {
                    // Store - Uses otMenuStore
                    MainMenuIcon(painter = painterResource(id = QuabeVioTheme.icons.otMenuStore),
                        contentDescription = stringResource(id = R.string.store),
                        onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Store, top, left) }) // *** ViewModel call in lambda ***
                }

                // Settings joins the bar at 6 slots; at exactly 5 slots it is listed in the
                // overflow menu instead (see the 5f..5f check).
                if (buttonSize >= 6) {
                    // Settings - Uses otMenuSettings
                    MainMenuIcon(painter = painterResource(id = QuabeVioTheme.icons.otMenuSettings),
                        contentDescription = stringResource(id = R.string.settings), // Use existing string
                        onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Settings, top, left) }, // *** ViewModel call in lambda ***
                        onPositionRect = { mainToolbarViewModel.updateSettingsPosition(it) }) // *** ViewModel call in lambda ***
                }

                // Search and Ribbon share the threshold of 7; at 5 or 6 slots Search is listed in
                // the overflow menu instead.
                if (buttonSize >= 7) {
                    // Search - Uses otMenuSearch
                    MainMenuIcon(painter = painterResource(id = QuabeVioTheme.icons.otMenuSearch),
                        contentDescription = stringResource(id = R.string.search), // Use existing string
                        onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Search, top, left) }, // *** ViewModel call in lambda ***
                        onPositionRect = { mainToolbarViewModel.updateSearchPosition(it) }) // *** ViewModel call in lambda ***
                }

                // Ribbon is the last bar icon, and unlike the others it switches both its drawable
                // and its tint with ribbonActive.
                if (buttonSize >= 7) {
                    // Ribbon - Uses otMenuRibbon or otMenuRibbonFilled
                    val iconResId = if (ribbonActive.value) { // Read state value here
                        QuabeVioTheme.icons.otMenuRibbonFilled
                    } else {
                        QuabeVioTheme.icons.otMenuRibbon
                    }
                    // No onPositionRect is passed here, so the view model receives no position for
                    // the ribbon icon.
                    MainMenuIcon(
                        painter = painterResource(id = iconResId),
                        contentDescription = stringResource(id = R.string.annotation_type_ribbon),
                        tint = if (ribbonActive.value) { // Read state value here
                            QuabeVioTheme.colors.otBadgeColor // Active color
                        } else {
                            QuabeVioTheme.colors.otTertiaryForeground // Inactive color
                        },
                        onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Ribbon, top, left) }, // *** ViewModel call in lambda ***
                    )
                }

                // This block is the exact complement of the >= 7 checks above, so the MoreVert
                // button exists exactly when Search and Ribbon are missing from the bar.
                if (buttonSize < 7) {
                    // Open/closed flag of the overflow menu, kept across recompositions. It lives
                    // only while this branch is composed, so if the toolbar widens to 7 slots the
                    // flag is dropped, and the menu starts closed when the branch returns.
                    val showPopup = remember { mutableStateOf(false) }
                    // Fewer than 7 buttons fit: the remaining items go into an overflow menu
                    Row(
                        modifier = Modifier
                            .size(48.dp)
                            .clickable { showPopup.value = !showPopup.value }
                        , horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // Decorative icon with no content description; the tap target is the
                        // surrounding 48dp clickable Row, which toggles showPopup.
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = null,
                            tint = QuabeVioTheme.colors.otTertiaryForeground
                        )
                        // The menu is composed only while it is open, so the expanded flag handed
                        // to CommonDropdownMenu is always true at this point.
                        if (showPopup.value) {
                            // onDismissRequest resets the flag, so the next recomposition removes
                            // the menu entirely.
                            CommonDropdownMenu(
                                showPopup.value,
                                onDismissRequest = { showPopup.value = false }
                            ) {
                                // Store is listed here only when it is absent from the bar, that
                                // is, when fewer than 5 slots fit.
                                if (buttonSize < 5) {
                                    DropdownMenuItem(onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Store, top, left) }) {
                                        Row(
                                            modifier = Modifier.wrapContentSize(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                painter = painterResource(id = QuabeVioTheme.icons.otMenuStore),
                                                contentDescription = null,
                                            )
                                            Spacer(modifier = Modifier.padding(horizontal = 6.dp))
                                            Text(text = stringResource(id = R.string.store))
                                        }

                                    }

                                }
                                // The range 5f..5f matches only buttonSize == 5f, the one count at
                                // which Settings is listed here; at 6 slots Settings is already in
                                // the bar.
                                if (buttonSize in 5f..5f) {
                                    DropdownMenuItem(onClick = {
                                        mainToolbarViewModel.menuItemClicked(
                                            MainMenuItem.Settings, top,
                                            left
                                        )
                                    }) {
                                        Row(
                                            modifier = Modifier.wrapContentSize(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                painter = painterResource(id = QuabeVioTheme.icons.otMenuSettings),
                                                contentDescription = null,
                                            )
                                            Spacer(modifier = Modifier.padding(horizontal = 6.dp))
                                            Text(text = stringResource(id = R.string.settings))
                                        }
                                    }
                                }
                                // Matches 5 and 6 slots (buttonSize is floored, so no fractional
                                // values occur), the counts below 7 at which Search is listed
                                // here.
                                if (buttonSize in 5f..6f) {
                                    DropdownMenuItem(onClick = {
                                        mainToolbarViewModel.menuItemClicked(
                                            MainMenuItem.Search, top, left
                                        )
                                    }) {
                                        Row(
                                            modifier = Modifier.wrapContentSize(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                painter = painterResource(id = QuabeVioTheme.icons.otMenuSearch),
                                                contentDescription = null,
                                            )
                                            Spacer(modifier = Modifier.padding(horizontal = 6.dp))
                                            Text(text = stringResource(id = R.string.search))
                                        }

                                    }

                                }
                                // Ribbon is always listed in the overflow menu, because the menu
                                // exists only below 7 slots and the ribbon bar icon needs 7.
                                DropdownMenuItem(onClick = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Ribbon, top, left)}) {
                                    // --- Ribbon Icon ---
                                    val disposeRibbon = if (ribbonActive.value) { // Read state value here
                                        QuabeVioTheme.icons.otMenuRibbonFilled
                                    } else {
                                        QuabeVioTheme.icons.otMenuRibbon
                                    }
                                    // Same active/inactive rule as the bar icon, so the ribbon
                                    // looks alike wherever it is shown.
                                    val color = if (ribbonActive.value) { // Read state value here
                                        QuabeVioTheme.colors.otBadgeColor // Active color
                                    } else {
                                        QuabeVioTheme.colors.otTertiaryForeground // Inactive color
                                    }
                                    Row(
                                        modifier = Modifier.wrapContentSize(),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            painter = painterResource(id = disposeRibbon),
                                            contentDescription = null,
                                            tint = color
                                        )
                                        Spacer(modifier = Modifier.padding(horizontal = 6.dp))
                                        Text(text = stringResource(id = R.string.annotation_type_ribbon))
                                    }
                                }
                            }
                        }
                    }
                }
                // The lock button appears in the bar only in landscape while the study center is
                // hidden. VerseChooser receives the same two flags, plus an onLockClicked callback
                // that sends the same Lock action.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !studyCenterShown.value) {
                    // Orientation Lock Icon - Uses otMenuLocked or otMenuUnlocked
                    val position = remember { mutableStateOf(Offset.Zero) }
                    // A 48dp clickable Row gives the lock icon the same touch size as the other
                    // toolbar buttons.
                    Row(
                        modifier = Modifier
                            .size(48.dp)
                            .clickable {
                                mainToolbarViewModel.menuItemClicked(
                                    MainMenuItem.Lock, top,
                                    left
                                )
                            } // *** ViewModel call in lambda ***
                            .onGloballyPositioned { coords ->
                                // Update the position every time layout changes
                                val newPosition = coords.positionInParent() // top-left
                                position.value = newPosition
                            },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The click does not change toolbarLocked here, so the icon switches only
                        // when the state passed in changes.
                        val icon = if (toolbarLocked.value) { // Read state value here
                            QuabeVioTheme.icons.otMenuLocked
                        } else {
                            QuabeVioTheme.icons.otMenuUnlocked
                        }
                        // The tint stays the inactive foreground colour whether the toolbar is
                        // locked or unlocked; only the drawable differs.
                        androidx.compose.material.Icon(
                            painter = painterResource(id = icon),
                            contentDescription = stringResource(id = R.string.toolbar_lock),
                            tint = QuabeVioTheme.colors.otTertiaryForeground // Inactive color
                        )
                    }
                }


            }
        }

        // This orientation is read from LocalConfiguration rather than the localConfig parameter
        // and is captured for the verse chooser click, while the isLandscape flag below still
        // comes from config.
        val orientation = LocalConfiguration.current.orientation
        // "Verse Chooser" Text Field
        VerseChooser(
            verseText = verseChooserText.value,
            isLocked = toolbarLocked.value, // *** Read State value here and pass it ***
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE,
            isStudyCenterShown = studyCenterShown.value,
            onVerseChooserClicked = { mainToolbarViewModel.verseChooserClicked(orientation) },
            onLockClicked = { mainToolbarViewModel.menuItemClicked(MainMenuItem.Lock, top, left) }, // *** ViewModel call in lambda ***
            onOpenStudyCenterClicked = { mainToolbarViewModel.openStudyCenter() }, // *** ViewModel call in lambda ***
            setVerseChooserLabelPosition = { mainToolbarViewModel.updateVerseChooserPosition(it) },
            setStudyCenterPosition = { mainToolbarViewModel.updateStudyCenterPosition(it) }
        )
    }
}
