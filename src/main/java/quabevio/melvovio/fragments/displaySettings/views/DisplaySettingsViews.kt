/*
 * Builds the Compose quick-settings panel for reading display, which has rows for font size,
 * theme, vertical scrolling, font face and a link to advanced settings. DisplaySettings reads the
 * view model's current model and the flows inside it. It passes plain values and view-model
 * callbacks down to private row composables. Each row holds only its own dropdown-open flag and
 * reports the user's choices back through those callbacks, so a shown value changes only after the
 * view model emits new state. Opening advanced settings, opening the font list and picking a font
 * also log analytics events.
 */
package quabevio.melvovio.fragments.displaySettings.views

import android.graphics.Typeface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color

import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import core.otFoundation.analytics.AnalyticsParam
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.fragments.displaySettings.viewModels.IDisplaySettingsViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.blackTheme
import quabevio.melvovio.themes.colorData.classicTheme
import quabevio.melvovio.themes.colorData.darkTheme
import quabevio.melvovio.themes.colorData.defaultTheme
import quabevio.melvovio.util.ReadingModeThemeEnum

/**
 * Top-level panel: it turns the view model's nested flows into current values and connects each
 * row's callback to the matching view-model method, with a Divider between rows.
 */
@Composable
fun DisplaySettings(displaySettingsViewModel: IDisplaySettingsViewModel, onAdvancedSettingsClick: () -> Unit) {
    // The outer StateFlow already has a current value, so no initial value is needed here. The
    // fields read below are themselves flows or lists held by that model.
    val displaySettingsModel = displaySettingsViewModel.displaySettingsStateFlow.collectAsState().value
    // Until each inner flow emits, these initial values are shown: DEFAULT_THEME, scrolling off,
    // and a placeholder font model built from "DEFAULT" and Typeface.DEFAULT. The font picker
    // marks its current entry by comparing display names, so the placeholder gets a check mark
    // only if an available font has the same display name.
    val currentTheme = displaySettingsModel.activeTheme.collectAsState(initial = ReadingModeThemeEnum.DEFAULT_THEME).value
    val isVerticalScrolling = displaySettingsModel.verticalScrolling.collectAsState(initial = false).value
    val activeFontFace = displaySettingsModel.fontFace.collectAsState(initial = IDisplaySettingsRepo.FontModel("DEFAULT", Typeface.DEFAULT)).value

    // verticalScroll lets the five 65dp rows be reached when the popup is shorter than their total
    // height.
    Column(
            modifier = Modifier
                .background(QuabeVioTheme.colors.otPopupBackground)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
    ) {
        // The size callbacks are wrapped in lambdas, while the other rows take method references
        // that receive the chosen value directly.
        QuickSettingsFontSize({ displaySettingsViewModel.increaseFontSize() }, { displaySettingsViewModel.decreaseFontSize() })
        Divider()
        QuickSettingsThemeSelection(currentTheme, displaySettingsViewModel::setTheme)
        Divider()
        QuickSettingsVerticalScrolling(isVerticalScrolling, displaySettingsViewModel::setVerticalScrolling)
        Divider()
        // availableFontFaces is a plain list, not a flow, so the choices change only when the
        // outer state flow emits a new model.
        QuickSettingsFontChooser(activeFontFace, displaySettingsModel.availableFontFaces, displaySettingsViewModel::setFontFace)
        Divider()
        QuickSettingsAdvanced(onAdvancedSettingsClick)
    }
}

/**
 * Full-width 65dp row that opens advanced settings. The whole row is the tap target, not just the
 * icon or label.
 */
@Composable
private fun QuickSettingsAdvanced(onClick: () -> Unit) {
    val rowHeight = 65.dp
    Row(
        modifier = Modifier
            .height(rowHeight)
            .fillMaxWidth()
            .clickable {
                // The caller's handler runs before the analytics event is logged, so a handler
                // that throws stops the event from being logged.
                onClick()
                AnalyticsDelegate.logEvent("settings", "open_advanced_settings")
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_settings_24dp),
            contentDescription = "Advanced Settings",
            modifier = Modifier.padding(start = 18.dp, end = 24.dp),
            tint = QuabeVioTheme.colors.otGrayedOutColor
        )
        Text(
            text = stringResource(R.string.settings_advanced_settings),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
    }
}

/**
 * Font-face row: a label on the left and, on the right, the current font's name drawn in that
 * font, with a dropdown listing every available font drawn in its own typeface.
 */
@Composable
private fun QuickSettingsFontChooser(currentTypeFace: IDisplaySettingsRepo.FontModel, availableFontFaces: List<IDisplaySettingsRepo.FontModel>, setFontFace: (IDisplaySettingsRepo.FontModel) -> Unit) {
    val rowHeight = 65.dp
    Row(
            modifier = Modifier
                    .height(rowHeight)
                    .fillMaxWidth()
                    .padding(start = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
    ) {
        // Whether the menu is open is local to this row. The flag survives recomposition but
        // resets if the row leaves composition.
        var expanded by remember { mutableStateOf(false) }
        val fontSelectionOffset = remember { mutableStateOf(Offset.Zero) }
        Text(
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    // coordinates may not be attached to the hierarchy
                    if (coordinates.isAttached) {
                        val centerOffset = coordinates.boundsInWindow().center
                        fontSelectionOffset.value = centerOffset
                    }
                },
                text = stringResource(id = R.string.setting_font_face),
                color = QuabeVioTheme.colors.otBlackOrWhite
        )

        // This inner row fills the space left after the label, and Arrangement.End pushes the
        // picker against the 18dp right padding.
        Row(
                modifier = Modifier
                        .fillMaxSize()
                        .padding(end = 18.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
        ) {

            // Opening only sets the flag and logs. The menu closes through onDismissRequest or an
            // item tap, each of which resets expanded.
            val openFontChangeDropdown = {
                expanded = true
                AnalyticsDelegate.logEvent("settings", "open_quick_fonts_list")
            }

            // The tap target is the font name plus the chevron, 50dp tall inside the 65dp row.
            Row(
                    modifier = Modifier
                            .clickable(onClick = openFontChangeDropdown)
                            .height(50.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // The width is fixed at 150dp and the text is limited to one line, so long font
                // names are cut off instead of pushing the chevron out of place.
                Text(text = currentTypeFace.displayName,
                        modifier = Modifier.width(150.dp),
                        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        fontFamily = FontFamily(currentTypeFace.typeface),
                        maxLines = 1)
                Icon(painter = painterResource(id = R.drawable.ic_chevron_down), contentDescription = "Open Font Selection", tint = QuabeVioTheme.colors.otBlackOrWhiteB3)
                CommonDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }) {
                    // Entries follow the list's order. The check mark compares display names, not
                    // model identity, so two fonts sharing a name would both be checked.
                    availableFontFaces.forEach { fontModel ->
                        CommonDropDownMenuItem(
                                itemName = {
                                    Text(text = fontModel.displayName,
                                            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                                            fontFamily = FontFamily(fontModel.typeface),
                                            fontSize = 16.sp)
                                },
                                icon = {
                                    if (currentTypeFace.displayName == fontModel.displayName) {
                                        // A null contentDescription means screen readers skip the
                                        // check mark.
                                        Icon(Icons.Filled.Check, contentDescription = null, tint = QuabeVioTheme.colors.otAccentColor)
                                    }
                                },
                                false,
                                onClick = {
                                    setFontFace(fontModel)
                                    expanded = false
                                    AnalyticsDelegate.logEvent("settings", "set_quick_font_list_item_tapped", AnalyticsParam("font", fontModel.displayName))
                                }
                        )
                    }
                }
            }
        }

    }
}

/**
 * Font-size row with two tap targets: a smaller "A-" (20sp) that decreases the size and a larger
 * "A+" (28sp) that increases it. No limit is applied here, so any bounds depend on the callbacks.
 */
@Composable
private fun QuickSettingsFontSize(onIncreaseFontSize: () -> Unit, onDecreaseFontSize: () -> Unit) {
    Row(
            modifier = Modifier
                .height(65.dp)
                .fillMaxWidth()
                .padding(start = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = stringResource(id = R.string.settings_font_size),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3)
        // This inner row fills the rest of the width and right-aligns the two buttons.
        Row(
                modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // fillMaxHeight makes each button's tap area span the full 65dp row height, not just
            // its text.
            Row(
                    modifier = Modifier
                            .fillMaxHeight()
                            .clickable(onClick = onDecreaseFontSize),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // Top alignment puts the small "-" at the top of the larger "A", which gives a
                // superscript look.
                Row(
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "A", color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 20.sp)
                    Text(text = "-", color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 16.sp)
                }
            }
            Row(
                    modifier = Modifier
                            .fillMaxHeight()
                            .clickable(onClick = onIncreaseFontSize),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // The increase button's 18dp end padding matches the right inset used by the font
                // and theme rows.
                Row(
                        modifier = Modifier.padding(start = 16.dp, end = 18.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "A", color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 28.sp)
                    Text(text = "+", color = QuabeVioTheme.colors.otBlackOrWhiteB3, fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Stateless theme menu: the caller owns expanded and must clear it in onDismissDropdown. Every
 * item calls onThemeSelected and then onDismissDropdown, so picking a theme also closes the menu.
 * Each item takes its colors from that theme's own color data, not from the active theme, so it
 * previews how the theme looks.
 */
@Composable
fun QuickSettingsThemeDropdown(
        onThemeSelected: (ReadingModeThemeEnum) -> Unit,
        expanded: Boolean,
        onDismissDropdown: () -> Unit,
        currentReadingMode: ReadingModeThemeEnum
) {
    val spaceBetweenItems = 10.dp
    CommonDropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissDropdown
    ) {
        // The Classic entry and the spacer after it appear only when hasThemesAvailable is true.
        // Otherwise the menu starts with Default and shows three items, with no leading gap.
        if (QuabeVioTheme.hasThemesAvailable) {
            QuickSettingsThemeDropdownItem(
                    onClick = {
                        onThemeSelected(ReadingModeThemeEnum.CLASSIC_THEME)
                        onDismissDropdown()
                    },
                    text = stringResource(id = R.string.theme_classic),
                    textColor = classicTheme.otMainForeground,
                    backgroundColor = classicTheme.otDropdownThemeBgColor,
                    accentColor = classicTheme.otAccentColor,
                    isSelected = (currentReadingMode == ReadingModeThemeEnum.CLASSIC_THEME)
            )
            Spacer(Modifier.height(spaceBetweenItems))
        }
        // Default, Dark and Black are always listed, in that order, with a 10dp spacer between
        // neighbors.
        QuickSettingsThemeDropdownItem(
                onClick = {
                    onThemeSelected(ReadingModeThemeEnum.DEFAULT_THEME)
                    onDismissDropdown()
                },
                text = stringResource(id = R.string.setting_default),
                textColor = defaultTheme.otMainForeground,
                backgroundColor = defaultTheme.otDropdownThemeBgColor,
                accentColor = defaultTheme.otAccentColor,
                isSelected = (currentReadingMode == ReadingModeThemeEnum.DEFAULT_THEME)
        )
        Spacer(Modifier.height(spaceBetweenItems))
        QuickSettingsThemeDropdownItem(
                onClick = {
                    onThemeSelected(ReadingModeThemeEnum.NIGHT_THEME)
                    onDismissDropdown()
                },
                text = stringResource(id = R.string.theme_dark),
                textColor = darkTheme.otMainForeground,
                backgroundColor = darkTheme.otDropdownThemeBgColor,
                accentColor = darkTheme.otAccentColor,
                isSelected = (currentReadingMode == ReadingModeThemeEnum.NIGHT_THEME)
        )
        Spacer(Modifier.height(spaceBetweenItems))
        QuickSettingsThemeDropdownItem(
                onClick = {
                    onThemeSelected(ReadingModeThemeEnum.BLACK_THEME)
                    onDismissDropdown()
                },
                text = stringResource(id = R.string.color_black),
                textColor = blackTheme.otMainForeground,
                backgroundColor = blackTheme.otDropdownThemeBgColor,
                accentColor = blackTheme.otAccentColor,
                isSelected = (currentReadingMode == ReadingModeThemeEnum.BLACK_THEME)
        )
    }
}

/**
 * One theme swatch in the menu: a box filled with the theme's background, outlined 2dp in its
 * accent color, with a check when selected.
 */
@Composable
private fun QuickSettingsThemeDropdownItem(
        onClick: () -> Unit,
        text: String,
        textColor: Color,
        backgroundColor: Color,
        accentColor: Color,
        isSelected: Boolean,
        modifier: Modifier = Modifier
) {
    // The 40dp height is set on the menu item itself. The modifier parameter is applied to the
    // inner Row, not to this item.
    DropdownMenuItem(
            onClick = onClick,
            modifier = Modifier.height(40.dp),
            content = {
                Row(
                modifier = modifier
                        .background(backgroundColor)
                        .border(BorderStroke(2.dp, accentColor))
                        .padding(vertical = 2.dp)
                        .widthIn(min = 120.dp)
                        .fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the label all width not used by the check icon, which keeps
                    // the icon at the right edge. widthIn(min = 120dp) stops the box from
                    // shrinking below that width.
                    Text(
                    text = text,
                    modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                            color = textColor
                    )
                    // Only the selected theme shows a check, tinted with that theme's accent
                    // color.
                    if (isSelected) {
                        Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier
                                .absolutePadding(right = 10.dp)
                                .size(24.dp),
                                tint = accentColor
                        )
                    }
                }
            }
    )
}

/**
 * Theme row: a label plus a right-aligned name of the current theme that opens
 * QuickSettingsThemeDropdown when tapped. This row owns the menu's expanded flag.
 */
@Composable
private fun QuickSettingsThemeSelection(currentReadingMode: ReadingModeThemeEnum, onThemeSelected: (ReadingModeThemeEnum) -> Unit) {
    Row(
            modifier = Modifier
                .height(65.dp)
                .fillMaxWidth()
                .padding(start = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
    ) {
        val themeSelectionOffset = remember { mutableStateOf(Rect.Zero) }
        Text(
            text = stringResource(id = R.string.select_theme),
            modifier = Modifier.onGloballyPositioned { coordinates ->
                // coordinates may not be attached to the hierarchy
                if (coordinates.isAttached) {
                    themeSelectionOffset.value = coordinates.boundsInWindow()
                }
            },
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Row(
                modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            var expanded by remember { mutableStateOf(false) }
            // This when is used as an expression over the enum, so the compiler requires a branch
            // for every ReadingModeThemeEnum value, and a new theme needs a label here.
            val selectedThemeString = when (currentReadingMode) {
                ReadingModeThemeEnum.CLASSIC_THEME -> stringResource(id = R.string.theme_classic)
                ReadingModeThemeEnum.DEFAULT_THEME -> stringResource(id = R.string.settings_default)
                ReadingModeThemeEnum.NIGHT_THEME -> stringResource(id = R.string.theme_dark)
                ReadingModeThemeEnum.BLACK_THEME -> stringResource(id = R.string.color_black)
            }
            // Tapping only opens the menu. Closing is done by the dropdown through
            // onDismissDropdown, both on dismiss and after a selection.
            val columnSpinnerDropDownClicked: () -> Unit = { expanded = true }
            Row(
                    modifier = Modifier
                            .clickable(onClick = columnSpinnerDropDownClicked)
                            .height(50.dp)
                            .padding(end = 18.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // The name is right-aligned in a fixed 150dp box, so it stays next to the chevron
                // whatever its length.
                Text(text = selectedThemeString,
                        modifier = Modifier.width(150.dp),
                        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Right)
                Spacer(Modifier.width(4.dp))
                Icon(painter = painterResource(id = R.drawable.ic_chevron_down),
                        contentDescription = stringResource(id = R.string.theme),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
                // The dropdown is declared inside the clickable row that opens it.
                QuickSettingsThemeDropdown(
                        onThemeSelected = onThemeSelected,
                        expanded = expanded,
                        onDismissDropdown = { expanded = false },
                        currentReadingMode = currentReadingMode
                )
            }
        }
    }
}

/**
 * Vertical-scrolling row with a controlled Switch: checked comes only from isScrolling, so a
 * toggle reports the new value to the callback, and the switch shows it only after the view
 * model's flow emits that value.
 */
@Composable
private fun QuickSettingsVerticalScrolling(isScrolling: Boolean, onToggleScrolling: (Boolean) -> Unit) {
    Row(
            modifier = Modifier
                    .height(65.dp)
                    .fillMaxWidth()
                    .padding(start = 18.dp),
            horizontalArrangement = Arrangement.Start,

            verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = stringResource(id = R.string.vertical_scrolling),
                color = QuabeVioTheme.colors.otBlackOrWhiteB3)
        Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
        ) {
            // The track uses the grayed-out color in both states, so only the thumb color (accent
            // or gray) shows whether the switch is on.
            Switch(
                    checked = isScrolling,
                    onCheckedChange = onToggleScrolling,
                    modifier = Modifier.padding(end = 14.dp),
                    colors = SwitchDefaults.colors(
                            checkedThumbColor = QuabeVioTheme.colors.otAccentColor,
                            uncheckedThumbColor = QuabeVioTheme.colors.otGrayedOutColor,
                            checkedTrackColor = QuabeVioTheme.colors.otGrayedOutColor,
                            uncheckedTrackColor = QuabeVioTheme.colors.otGrayedOutColor,
                    )
            )
        }
    }
}
