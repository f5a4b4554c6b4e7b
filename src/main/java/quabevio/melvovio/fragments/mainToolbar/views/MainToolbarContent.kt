/*
 * Draws the main toolbar as a fixed-height row of icon buttons above a verse chooser, and forwards
 * every tap, long press and layout position to the view model. The caller passes each changing
 * value in as a Compose State, and reads happen during composition, so a change to the badge
 * count, ribbon flag, lock flag, study center flag or verse text recomposes the affected parts.
 * The lock button only appears in landscape while the study center is shown, and it remembers its
 * own center point in root coordinates so a click can report where it happened. The verse chooser
 * reports its own bounds and the study center bounds back through the view model's update methods.
 */
package quabevio.melvovio.fragments.mainToolbar.views

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.mainToolbar.viewmodel.IMainToolbarViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.UIUtils

/**
 * The device orientation comes from localConfig, which defaults to the composition's current
 * Configuration, so rotating the device recomposes this toolbar with the new layout.
 */
@Composable
internal fun MainToolbarContent(
    mainToolbarViewModel: IMainToolbarViewModel,
    toolbarLocked: State<Boolean>,
    studyCenterShown: State<Boolean>,
    ribbonActive: State<Boolean>,
    verseChooserText: State<String>,
    badgeCount: State<Int>,
    localConfig: Configuration = LocalConfiguration.current,
) {

    // The column stacks the icon row on top and the verse chooser directly below it, in that
    // order.
    Column(verticalArrangement = Arrangement.Top) {
        // The outer row is 56dp tall, with the burger menu at the start and a nested row taking
        // all the remaining width for the other icons.
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(start = 10.dp, end = 2.dp, bottom = 0.dp, top = 0.dp)
            ,
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only this icon gets a badge, and it reads badgeCount.value here so a new count
            // redraws the badge.
            MainMenuIcon(
                icon = painterResource(id = QuabeVioTheme.icons.otBurgerMenu),
                contentDescription = stringResource(id = R.string.main_menu),
                badgeCount = badgeCount.value,
                onClick = { mainToolbarViewModel.onMainMenuClicked() },
            )
            // On tablets the icons are packed against the end, and on other devices they are
            // spread evenly over the width left after the burger menu.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if(UIUtils.isTablet()) Arrangement.End else Arrangement.SpaceEvenly,
            ) {
                // Library, daily reading and search have both a tap and a long-press action, while
                // store, settings and ribbon react to taps only.
                MainMenuIcon(
                    icon = painterResource(id = QuabeVioTheme.icons.otMenuLibrary),
                    contentDescription = stringResource(id = R.string.library),
                    onClick = { mainToolbarViewModel.onLibraryClick() },
                    onLongClick = { mainToolbarViewModel.onLibraryLongClick() },
                )
                MainMenuIcon(
                    icon = painterResource(id = QuabeVioTheme.icons.otMenuDailyReading),
                    contentDescription = stringResource(id = R.string.daily_reading),
                    onClick = { mainToolbarViewModel.onDailyReadingClick() },
                    onLongClick = { mainToolbarViewModel.onDailyReadingLongClick() },
                )
                MainMenuIcon(
                    icon = painterResource(id = QuabeVioTheme.icons.otMenuStore),
                    contentDescription = stringResource(id = R.string.store),
                    onClick = { mainToolbarViewModel.onStoreClick() },
                )
                MainMenuIcon(
                    icon = painterResource(id = QuabeVioTheme.icons.otMenuSettings),
                    contentDescription = stringResource(id = R.string.settings),
                    onClick = { mainToolbarViewModel.onSettingsClick() },
                )
                MainMenuIcon(
                    icon = painterResource(id = QuabeVioTheme.icons.otMenuSearch),
                    contentDescription = stringResource(id = R.string.search),
                    onClick = { mainToolbarViewModel.onSearchClick() },
                    onLongClick = { mainToolbarViewModel.onSearchLongClick() },
                )
                // ribbonActive picks both the filled or outline drawable and the tint; when it is
                // false, null is passed as the color.
                MainMenuIcon(
                    icon = painterResource(
                        id = if (ribbonActive.value) {
                            QuabeVioTheme.icons.otMenuRibbonFilled
                        } else {
                            QuabeVioTheme.icons.otMenuRibbon
                        }
                    ),
                    contentDescription = stringResource(id = R.string.annotation_type_ribbon),
                    color = if (ribbonActive.value) QuabeVioTheme.colors.otBadgeColor else null,
                    onClick = { mainToolbarViewModel.onRibbonClick() },
                )

                //Only show Study Center button when it is shown && in Landscape mode!
                if (localConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Both conditions must hold, for example landscape with studyCenterShown false
                    // shows no lock button at all.
                    if (studyCenterShown.value) {
                        // The remembered offset starts at Offset.Zero, so a click that arrives
                        // before the first layout pass reports (0, 0).
                        var buttonPosition by remember { mutableStateOf(Offset.Zero) }
                        // The click handler and the positioning callback share buttonPosition, and
                        // the click reads whatever value the last layout pass stored.
                        Row(
                            modifier = Modifier
                                .size(48.dp)
                                .clickable(
                                    onClick = {
                                        mainToolbarViewModel.onStudyCenterClick(
                                            buttonPosition
                                        )
                                    }
                                )
                                .onGloballyPositioned { coordinates ->
                                    val position = coordinates.positionInRoot()
                                    // The size is in whole pixels, so dividing by 2f keeps the
                                    // half width and half height as floats.
                                    val size = coordinates.size

                                    // Calculate center position
                                    val centerX = position.x + (size.width / 2f)
                                    // For example, a button placed at root position (600, 4) with
                                    // a size of 126 by 126 pixels gets a center of (663, 67).
                                    val centerY = position.y + (size.height / 2f)
                                    // This runs after every layout pass, so after moving or
                                    // resizing the button the next click uses its new center.
                                    buttonPosition = Offset(centerX, centerY)
                                },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon shows the toolbar lock state, but tapping it calls
                            // onStudyCenterClick with the center point rather than toggling the
                            // lock here.
                            Icon(
                                painter = painterResource(
                                    id = if (toolbarLocked.value) {
                                        QuabeVioTheme.icons.otMenuLocked
                                    } else {
                                        // When toolbarLocked is false, the unlocked drawable is
                                        // shown, and both drawables share the same tint.
                                        QuabeVioTheme.icons.otMenuUnlocked
                                    }
                                ),
                                contentDescription = stringResource(id = R.string.toolbar_lock),
                                tint = QuabeVioTheme.colors.otVerseChooserLabelBackground
                            )
                        }
                    }
                }
            }
        }

        // Vers-Auswahl
        VerseChooser(
            verseChooserText = verseChooserText.value,
            toolbarLocked = toolbarLocked.value,
            landscapeMode = localConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,
            showStudyCenter = studyCenterShown.value,
            onVerseChooserClicked = { offset -> mainToolbarViewModel.onVerseChooserClicked(offset) },
            onVerseChooserLongClick = { mainToolbarViewModel.onVerseChooserLongClicked() },
            onVerseChooserDismiss = { mainToolbarViewModel.onVerseChooserDismiss() },
            onVerseChooserPositioned = { bounds ->
                mainToolbarViewModel.updateVerseChooserPosition(bounds)
            },
            onStudyCenterPositioned = { bounds ->
                mainToolbarViewModel.updateStudyCenterPosition(bounds)
            },
        )
    }
}
