/*
 * A Compose popup of quick reading settings: theme, font size, font face, vertical scrolling and a
 * link to advanced settings. DisplaySettings collects the view model's state flow, then the flows
 * inside that state, and passes the current values down to one row composable per setting. Each
 * row reports user actions through a callback, and DisplaySettings routes it to the matching view
 * model setter. So the shown value changes only after the view model emits again, not when the
 * user taps. Apart from the local dropdown-open flags, the rows keep no state. Opening advanced
 * settings or a dropdown also logs an analytics event.
 */
package quabevio.melvovio.fragments.displaySettings

import android.graphics.Typeface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.displaySettings.repos.IDisplaySettingsRepo
import quabevio.melvovio.fragments.displaySettings.viewModels.IDisplaySettingsViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.blackTheme
import quabevio.melvovio.themes.colorData.classicTheme
import quabevio.melvovio.themes.colorData.darkTheme
import quabevio.melvovio.themes.colorData.defaultTheme
import quabevio.melvovio.util.ReadingModeThemeEnum

/**
 * Reads state at two levels: the outer state flow gives a settings object, and its theme,
 * scrolling and font fields are flows in their own right. Each of these is collected separately.
 * The whole popup recomposes when any of them emits.
 */
@Composable
fun DisplaySettings(displaySettingsViewModel: IDisplaySettingsViewModel, onAdvancedSettingsClick: () -> Unit, onDismissRequest: () -> Unit) {
    //get live data from model
    val currentDisplaySettings by displaySettingsViewModel.displaySettingsStateFlow.collectAsState()
    // The values passed to collectAsState are shown until each inner flow first emits: the default
    // theme, scrolling off, and a font model named "DEFAULT" using Typeface.DEFAULT.
    val currentReadingMode by currentDisplaySettings.activeTheme.collectAsState(ReadingModeThemeEnum.DEFAULT_THEME)
    val currentVerticalScrolling by currentDisplaySettings.verticalScrolling.collectAsState(false)
    val currentTypeFace by currentDisplaySettings.fontFace.collectAsState(IDisplaySettingsRepo.FontModel("DEFAULT", Typeface.DEFAULT))

    // The two Surfaces are stacked in the Box. The later one is drawn above the full-size dismiss
    // layer, so only taps outside the card fall through to it.
    Box(modifier = Modifier) {
        //clicking the transparent background dismisses; clicks on the content don't reach it
        Surface(modifier = Modifier
            .fillMaxSize()
            .clickable { onDismissRequest() }, color = Color.Transparent) { }

        //the content View
        Surface(modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.Center), color = Color.Transparent) {
                // The padding comes after widthIn, so the 15 dp margin is inside the 320–600 dp
                // bounds. The visible card is 30 dp narrower: on a 400 dp wide screen it draws 370
                // dp.
                Card(modifier = Modifier
                    .widthIn(min = 320.dp, max = 600.dp)
                    .padding(15.dp),
                    backgroundColor = QuabeVioTheme.colors.otPopupBackground
                ) {
                    // The rows are stacked top to bottom in this order. Every row sets its height
                    // to 65 dp, except the font size row, which sets none.
                    Column {
                        QuickSettingsThemeSelection(currentReadingMode) { displaySettingsViewModel.setTheme(it) }
                        QuickSettingsFontSize(
                            onIncreaseFontSize = { displaySettingsViewModel.increaseFontSize() },
                            onDecreaseFontSize = { displaySettingsViewModel.decreaseFontSize() }
                        )
                        // The font list is a plain list read from the current state object, not a
                        // flow. The menu shows a new list only when the outer state flow emits a
                        // new object.
                        QuickSettingsFontChooser(currentTypeFace, currentDisplaySettings.availableFontFaces) {
                            displaySettingsViewModel.setFontFace(it)
                        }
                        QuickSettingsVerticalScrolling(currentVerticalScrolling) {
                            displaySettingsViewModel.setVerticalScrolling(it)
                        }
                        QuickSettingsAdvanced(onAdvancedSettingsClick)
                    }
                }
            }
    }
}

/**
 * A full-width, 65 dp tappable row. The whole row, including the icon and label, is the click
 * target.
 */
@Composable
internal fun QuickSettingsAdvanced(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(65.dp)
            .fillMaxWidth()
            .clickable {
                // The caller's callback runs first and the analytics event is logged after it. If
                // onClick throws, no event is logged.
                onClick()
                AnalyticsDelegate.logEvent("settings", "open_advanced_settings")

            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        //icon
        Icon(
            painterResource(id = R.drawable.ic_settings_24dp),
            "Advanced Settings",
            modifier = Modifier.padding(start = 18.dp, end = 24.dp),
            tint = QuabeVioTheme.colors.otGrayedOutColor
        )

        Text(
            text = stringResource(id = R.string.settings_advanced_settings),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
    }
}


/**
 * Shows the current font name and a chevron, and opens a menu of the available fonts. It reads no
 * view model directly: the selection goes out through setFontFace, and the label updates only when
 * the caller passes a new currentTypeFace.
 */
@Composable
internal fun QuickSettingsFontChooser(
    currentTypeFace: IDisplaySettingsRepo.FontModel,
    availableFontFaces: List<IDisplaySettingsRepo.FontModel>,
    setFontFace: (IDisplaySettingsRepo.FontModel) -> Unit
) {

    Row(
        modifier = Modifier
            .height(65.dp)
            .fillMaxWidth()
            .padding(start = 18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The open/closed flag is remembered in this composition only. It is not stored in the
        // view model, so dismissing and reopening the popup starts with the menu closed.
        val expanded = remember { mutableStateOf(false) }

        Text(
            text = stringResource(id = R.string.setting_font_face),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(end = 18.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .clickable {
                        // Opening only sets the flag. The DropdownMenu below reads it on the next
                        // recomposition.
                        expanded.value = true
                        AnalyticsDelegate.logEvent("settings", "open_quick_fonts_list")
                    }
                    .height(50.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The current font's name is drawn in that font itself. It is held to 150 dp and
                // one line, so a long name is cut off instead of pushing the chevron out of the
                // row.
                Text(
                    text = currentTypeFace.displayName,
                    modifier = Modifier.width(150.dp),
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontFamily = FontFamily(currentTypeFace.typeface),
                    maxLines = 1
                )
                Icon(
                    painterResource(id = R.drawable.ic_chevron_down),
                    "Open Font Selection",
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )
                // The menu is declared inside the clickable Row, so it opens anchored to that Row.
                // Tapping outside it clears the flag through onDismissRequest.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false }
                ) {
                    // The items follow the list order, and each name is drawn in its own typeface.
                    // Choosing an item calls setFontFace first and then closes the menu. An empty
                    // list opens an empty menu.
                    availableFontFaces.forEach { fontFace ->
                        DropdownMenuItem(onClick = {
                            setFontFace(fontFace)
                            expanded.value = false
                        }) {
                            Text(
                                text = fontFace.displayName,
                                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                                fontFamily = FontFamily(fontFace.typeface)
                            )
                        }
                    }
                }
            }

        }
    }
}

/**
 * Stateless: each tap on a target calls its callback once. The row shows no current size and
 * applies no limit itself.
 */
@Composable
internal fun QuickSettingsFontSize(
    onIncreaseFontSize: () -> Unit,
    onDecreaseFontSize: () -> Unit
) {
    //label
    Row(
        modifier = Modifier
            .height(65.dp)
            .fillMaxWidth()
            .padding(start = 18.dp),
        verticalAlignment = Alignment.CenterVertically

    ) {
        Text(
            text = stringResource(id = R.string.settings_font_size),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
        //content
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The decrease target fills the row's height, so the tappable area is taller than the
            // small glyphs inside it.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickable(onClick = onDecreaseFontSize),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                //decrease font size
                Row(
                    modifier = Modifier.padding(end = 16.dp, start = 16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The large "A" is 20 sp here and 28 sp on the increase side. This size
                    // difference is the only visual cue telling the two targets apart, besides the
                    // minus and plus signs.
                    Text(
                        text = "A",
                        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        fontSize = 20.sp
                    )
                    Text(
                        text = "-",
                        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        fontSize = 16.sp
                    )
                }
            }
            //increase font size
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickable(onClick = onIncreaseFontSize),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 18 dp end padding keeps the increase glyph at the same right inset as the 18
                // dp end padding of the other rows.
                Row(
                    modifier = Modifier.padding(end = 18.dp, start = 16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "A",
                        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        fontSize = 28.sp
                    )
                    Text(
                        text = "+",
                        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}

/**
 * Lists the theme options. Every item takes its colors from that theme's own color data, not from
 * the active theme, so each item previews how its theme looks. Picking an item reports the theme
 * and then asks the caller to close the menu.
 */
@Composable
fun QuickSettingsThemeDropdown(
    onThemeSelected: (ReadingModeThemeEnum) -> Unit,
    expanded: Boolean,
    onDismissDropdown: () -> Unit,
    modifier: Modifier = Modifier
) {

    // A single value shared by every gap between items, so the spacing stays uniform.
    val spaceBetweenItems = 10.dp
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissDropdown
    ) {
        // The classic option and the spacer after it appear only when the theme object reports
        // themes as available. Otherwise the menu starts at the default theme and has three items.
        if(QuabeVioTheme.hasThemesAvailable) {
            // Selection is reported before dismissal. The caller's flag is cleared right after the
            // choice is passed on.
            QuickSettingsThemeDropdownItem(
                onClick = {
                    onThemeSelected(ReadingModeThemeEnum.CLASSIC_THEME)
                    onDismissDropdown()
                },
                text = stringResource(id = R.string.theme_classic),
                textColor = classicTheme.otMainForeground,
                backgroundColor = classicTheme.otDropdownThemeBgColor,
                accentColor = classicTheme.otAccentColor
            )
            Spacer(modifier = Modifier.height(spaceBetweenItems))
        }
        // The default, dark and black options are always shown. Spacers go only between items, so
        // none is added after the last one.
        QuickSettingsThemeDropdownItem(
            onClick = {
                onThemeSelected(ReadingModeThemeEnum.DEFAULT_THEME)
                onDismissDropdown()
            },
            text = stringResource(id = R.string.setting_default),
            textColor = defaultTheme.otMainForeground,
            backgroundColor = defaultTheme.otDropdownThemeBgColor,
            accentColor = defaultTheme.otAccentColor
        )
        Spacer(modifier = Modifier.height(spaceBetweenItems))
        QuickSettingsThemeDropdownItem(
            onClick = {
                onThemeSelected(ReadingModeThemeEnum.NIGHT_THEME)
                onDismissDropdown()
            },
            text = stringResource(id = R.string.theme_dark),
            textColor = darkTheme.otMainForeground,
            backgroundColor = darkTheme.otDropdownThemeBgColor,
            accentColor = darkTheme.otAccentColor
        )
        Spacer(modifier = Modifier.height(spaceBetweenItems))
        QuickSettingsThemeDropdownItem(
            onClick = {
                onThemeSelected(ReadingModeThemeEnum.BLACK_THEME)
                onDismissDropdown()
            },
            text = stringResource(id = R.string.color_black),
            textColor = blackTheme.otMainForeground,
            backgroundColor = blackTheme.otDropdownThemeBgColor,
            accentColor = blackTheme.otAccentColor
        )
    }
}

/**
 * One theme item: a 40 dp menu entry holding a bordered swatch. The caller's modifier goes on the
 * inner Surface, not on the menu item. The menu item's height stays fixed at 40 dp.
 */
@Composable
private fun QuickSettingsThemeDropdownItem(
    onClick: () -> Unit,
    text: String,
    textColor: Color,
    backgroundColor: Color,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    DropdownMenuItem(
        onClick = onClick,
        modifier = Modifier.height(40.dp)
    ) {
        // The 2 dp vertical padding leaves a gap inside the 40 dp entry. Combined with the minimum
        // 120 dp width, this makes each swatch at least 120 × 36 dp, drawn with a 2 dp border in
        // the theme's accent color.
        Surface(
            modifier = modifier
                .padding(
                    vertical = 2.dp,
                )
                .widthIn(min = 120.dp)
                .fillMaxSize(),
            color = backgroundColor,
            border = BorderStroke(2.dp, accentColor),
        ) {
            QuickSettingsThemeDropdownItemText(text, textColor)
        }
    }
}

/**
 * Shows the name of the active theme and opens the theme dropdown when tapped. The chosen theme
 * goes straight out through onThemeSelected, and the label changes only when a new
 * currentReadingMode arrives.
 */
@Composable
internal fun QuickSettingsThemeSelection(
    currentReadingMode: ReadingModeThemeEnum,
    onThemeSelected: (ReadingModeThemeEnum) -> Unit
) {
    Row(
        modifier = Modifier
            .height(65.dp)
            .fillMaxWidth()
            .padding(start = 18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.select_theme),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // A local flag shared between this row and the dropdown. The row's click sets it, and
            // both the dropdown's dismissal and an item choice clear it.
            val expanded = remember { mutableStateOf(false) }

            // An exhaustive when used as an expression over the four enum values. A new enum
            // constant will not compile until it gets a label here.
            val text = when(currentReadingMode) {
                ReadingModeThemeEnum.CLASSIC_THEME -> stringResource(R.string.theme_classic)
                ReadingModeThemeEnum.DEFAULT_THEME -> stringResource(R.string.settings_default)
                ReadingModeThemeEnum.NIGHT_THEME -> stringResource(R.string.theme_dark)
                ReadingModeThemeEnum.BLACK_THEME -> stringResource(R.string.color_black)
            }

            Row(
                modifier = Modifier
                    .clickable {
                        // Like the font chooser, opening only flips the local flag. No theme is
                        // changed until an item is chosen.
                        expanded.value = true
                        AnalyticsDelegate.logEvent("settings", "open_quick_fonts_list")
                    }
                    .height(50.dp)
                    .padding(end = 18.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label is right-aligned within a fixed 150 dp, so it sits flush against the
                // chevron whatever the name's length.
                Text(
                    text = text,
                    modifier = Modifier.width(150.dp),
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Right
                )
                Spacer(
                    modifier = Modifier.width(4.dp)
                )

                Icon(
                    painterResource(id = R.drawable.ic_chevron_down),
                    stringResource(R.string.theme),
                    tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                )

                // Declared inside the clickable Row, so the menu opens anchored to it. The
                // selection callback is passed through unchanged, and closing the menu stays in
                // this composable.
                QuickSettingsThemeDropdown(
                    onThemeSelected = onThemeSelected,
                    expanded = expanded.value,
                    onDismissDropdown = { expanded.value = false }
                )

            }

        }
    }
}

/**
 * A label with a switch. The switch is controlled: checked comes only from isScrolling, and a flip
 * passes the new value to onToggleScrolling. The switch visibly moves only after the caller
 * supplies the updated value.
 */
@Composable
internal fun QuickSettingsVerticalScrolling(isScrolling: Boolean, onToggleScrolling: (Boolean) -> Unit) {
    //text
    //switch

    Row(
        modifier = Modifier
            .height(65.dp)
            .fillMaxWidth()
            .padding(start = 18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.vertical_scrolling),
            color = QuabeVioTheme.colors.otBlackOrWhiteB3
        )
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The unchecked thumb and both track colors all use the grayed-out color. Only the
            // thumb color, accent when on, together with the thumb's position shows the state.
            Switch(
                checked = isScrolling,
                onCheckedChange = onToggleScrolling,
                modifier = Modifier.padding(end = 14.dp),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = QuabeVioTheme.colors.otAccentColor,// checked state thumb color
                    checkedTrackColor = QuabeVioTheme.colors.otGrayedOutColor,// checked state Track Color
                    uncheckedThumbColor = QuabeVioTheme.colors.otGrayedOutColor,// un-checked state thumb color
                    uncheckedTrackColor = QuabeVioTheme.colors.otGrayedOutColor// un-checked state Track Color
                )
            )
        }
    }
}

/**
 * A design-time preview of an empty card at the popup's minimum width. It needs no view model, so
 * it shows none of the setting rows.
 */
@Composable
@Preview
private fun SampleDisplaySettings() {
    Box(modifier = Modifier) {

        Card(modifier = Modifier
            .align(Alignment.Center)
            .defaultMinSize(minWidth = 320.dp)
            .padding(15.dp)) {

        }
    }
}
