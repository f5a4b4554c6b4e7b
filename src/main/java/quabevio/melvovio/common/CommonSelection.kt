/*
 * Builds the app's themed selection controls: dropdown menu items, row menu items, a radio button,
 * a checkbox, a switch and dividers, all coloured from QuabeVioTheme. Each menu item overload
 * turns its text and icon into a slot lambda that takes a Color, then hands off to one composable
 * that does the drawing. That composable watches a remembered MutableInteractionSource and
 * animates the background and foreground colours while the item is pressed. Because one text
 * colour is passed to every slot, the icon and the label always change colour together.
 */
package quabevio.melvovio.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.mainForegroundColor
import unnamed.foregroundForAccentColor
import unnamed.accentColor

@Composable
fun CommonDropDownMenuItem(itemName: String, onClick: () -> Unit) {
    // The empty lambda gives an icon slot that draws nothing, so this resolves to the private
    // String overload and the isLeadingIcon value of true has no visible effect.
    CommonDropDownMenuItem(itemName, {}, true, onClick)
}

@Composable
fun CommonDropDownMenuItem(
    itemName: String,
    icon: Painter,
    onClick: () -> Unit,
    isLeadingIcon: Boolean = true
) {
    // Wraps the Painter in a slot that takes the animated foreground colour as its tint, with
    // itemName as the content description.
    val item: (@Composable (Color) -> Unit) = { Icon(icon, itemName, tint = it) }
    CommonDropDownMenuItem(itemName, item, isLeadingIcon, onClick)
}

@Composable
fun CommonDropDownMenuItem(
    itemName: String,
    icon: ImageVector,
    onClick: () -> Unit,
    isLeadingIcon: Boolean = true
) {
    // Same wrapping as the Painter overload, for an ImageVector.
    val item: (@Composable (Color) -> Unit) = { Icon(icon, itemName, tint = it) }
    CommonDropDownMenuItem(itemName, item, isLeadingIcon, onClick)
}

@Composable
private fun CommonDropDownMenuItem(
    itemName: String,
    icon: @Composable (Color) -> Unit,
    isLeadingIcon: Boolean,
    onClick: () -> Unit
) {
    // Turns the plain string into a single-line, ellipsized label that is tinted with whatever
    // colour the slot receives.
    CommonDropDownMenuItem({
        Text(
            itemName,
            Modifier.padding(horizontal = 16.dp),
            it,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }, icon, isLeadingIcon, onClick)
}

@Composable
fun CommonDropDownMenuItem(
    itemName: @Composable (Color) -> Unit,
    icon: @Composable (Color) -> Unit,
    isLeadingIcon: Boolean,
    onClick: () -> Unit
) {
    // remember keeps the same source across recompositions. A new source on every recomposition
    // would drop the press in progress, and the colours would never settle on the pressed state.
    val source = remember { MutableInteractionSource() }
    val isPressed by source.collectIsPressedAsState()
    // Fades from the tertiary background to the accent colour while pressed, and back again on
    // release.
    val bgColor by animateColorAsState(
        targetValue = if (isPressed)
            accentColor(QuabeVioTheme) else QuabeVioTheme.colors.otTertiaryBackground,
        label = "bg_indicator"
    )
    // Switches to the colour meant to sit on the accent background while pressed, so the label
    // stays readable against the accent fill.
    val textColor by animateColorAsState(
        if (isPressed) foregroundForAccentColor(QuabeVioTheme)
        else mainForegroundColor(QuabeVioTheme),
        label = "fgcolor animation"
    )
    // Uses the material (not material3) DropdownMenuItem. Passing the shared source here is what
    // lets isPressed see this item's presses.
    DropdownMenuItem(
        modifier = Modifier.background(bgColor),
        onClick = onClick,
        interactionSource = source,
        content = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon slot is called exactly once, before the label when isLeadingIcon is
                // true and after it otherwise.
                if (isLeadingIcon) {
                    icon(textColor)
                }
                itemName(textColor)
                if (!isLeadingIcon) {
                    icon(textColor)
                }
            }
        })
}

/**
 * <docs>
 *    Reusable DropdownMenu with content being a ColumnScope
 *    @param content Column scope indicating where the dropdown items should go
 * </docs>
 */
@Composable
fun CommonDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = QuabeVioTheme.colors.otTertiaryBackground,
    content: @Composable ColumnScope.() -> Unit
) {
    // Forwards to the material3 DropdownMenu, replacing only the default container colour; content
    // runs in the menu's ColumnScope.
    DropdownMenu(
        expanded,
        onDismissRequest,
        modifier,
        containerColor = containerColor
    ) {
        content()
    }
}

@Composable
private fun CommonRowMenuItem(
    itemName: String,
    subText: String?,
    leadingIcon: (@Composable (Color) -> Unit)? = null,
    trailingIcon: (@Composable (Color) -> Unit)? = null,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Drives the same pressed-colour animation as the dropdown item, but the resting background is
    // transparent instead of the tertiary background.
    val source = remember { MutableInteractionSource() }
    val isPressed by source.collectIsPressedAsState()
    val bgColor by animateColorAsState(
        targetValue = if (isPressed)
            accentColor(QuabeVioTheme) else QuabeVioTheme.colors.otTransparent,
        label = "bg_indicator"
    )
    val textColor by animateColorAsState(
        if (isPressed) foregroundForAccentColor(QuabeVioTheme)
        else mainForegroundColor(QuabeVioTheme),
        label = "fgcolor animation"
    )
    // The secondary line rests on the tertiary foreground colour and switches to the same
    // on-accent colour as the main label while pressed.
    val subTextColor by animateColorAsState(
        if (isPressed) foregroundForAccentColor(QuabeVioTheme)
        else QuabeVioTheme.colors.otTertiaryForeground,
        label = "subfgcolor animation"
    )
    // indication = null turns off the ripple, so the animated background is the only press
    // feedback. Because the caller's modifier comes after clickable and background, any padding it
    // adds sits inside the tinted, clickable area.
    Row(
        Modifier.clickable(interactionSource = source, indication = null, onClick = onClick)
            .background(bgColor).then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 8dp gap is added only when a leading icon exists, so rows without one start flush
        // with the text.
        if (leadingIcon != null) {
            leadingIcon(textColor)
            Spacer(Modifier.width(8.dp))
        }
        Column {
            Text(
                itemName, color = textColor, fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // With no subText the column holds one line, which keeps the row shorter.
            if (subText != null) {
                Text(
                    subText, color = subTextColor, fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // The weighted spacer takes whatever width the Row has left. This pushes the trailing icon
        // to the far end when the caller gives the row more width than its content needs.
        if (trailingIcon != null) {
            Spacer(Modifier.weight(1f))
            trailingIcon(textColor)
        }
    }
}

/**
 * <docs>
 * Implements a menu item with accent color when pressed
 * @param subText if supplied - then this will be a secondary line to the primary [itemName] text
 * @param leadingIcon should be supplied if the icon should come before (start) of the [itemName] text
 * @param trailingIcon should be supplied if the icon should come after (end) of the [itemName] text
 * @param iconSize represents both width and height of icon - should be null if a default of 24dp is ok
 * </docs>
 */
@Composable
fun CommonRowMenuItem(
    itemName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subText: String? = null,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null,
    iconSize: Dp? = null
) {
    // A null Painter stays null through let, so the private overload adds neither an icon nor its
    // spacer. The explicit type arguments on let make the lambda typed as a composable function. A
    // null iconSize falls back to 24dp for both width and height.
    CommonRowMenuItem(
        itemName = itemName,
        subText = subText,
        leadingIcon = leadingIcon?.let<_, @Composable (Color) -> Unit> { icon ->
            @Composable { color: Color ->
                Icon(icon, itemName, Modifier.size(iconSize ?: 24.dp), color)
            }
        },
        trailingIcon = trailingIcon?.let<_, @Composable (Color) -> Unit> { icon ->
            @Composable { color: Color ->
                Icon(icon, itemName, Modifier.size(iconSize ?: 24.dp), color)
            }
        },
        onClick = onClick,
        modifier = modifier
    )
}

@Composable
fun CommonRowMenuItemIV(
    itemName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subText: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    iconSize: Dp? = null
) {
    // Mirrors the Painter version for ImageVector icons, with the same null handling and the same
    // 24dp default.
    CommonRowMenuItem(
        itemName = itemName,
        subText = subText,
        leadingIcon = leadingIcon?.let<_, @Composable (Color) -> Unit> { icon ->
            @Composable { color: Color ->
                Icon(icon, itemName, Modifier.size(iconSize ?: 24.dp), color)
            }
        },
        trailingIcon = trailingIcon?.let<_, @Composable (Color) -> Unit> { icon ->
            @Composable { color: Color ->
                Icon(icon, itemName, Modifier.size(iconSize ?: 24.dp), color)
            }
        },
        onClick = onClick,
        modifier = modifier
    )
}

@Composable
fun CommonThemedRadioButton(
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    backgroundColor: Color = QuabeVioTheme.colors.otMainBackground,
    borderColor: Color = QuabeVioTheme.colors.otBlackOrWhiteB3,
    selectedColor: Color = QuabeVioTheme.colors.otAccentColor,
    onClick: () -> Unit
) {
    // clickable is chained onto the caller's modifier, so any size the caller sets also defines
    // the tap area. The border uses selectedColor only while selected, giving the circle one
    // colour for its border and its checkmark.
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = CircleShape,
        color = backgroundColor,
        border = BorderStroke(1.dp, if (isSelected) selectedColor else borderColor)
    ) {
        // An unselected button draws only its background and border.
        if (isSelected) {
            Icon(
                painterResource(R.drawable.ic_checkmark),
                "checkmark",
                tint = selectedColor
            )
        }
    }
}

@Composable
fun OTCheckBox(
    checked: Boolean,
    onCheckedChanged: (Boolean) -> Unit,
    checkedColor: Color,
    enabled: Boolean = true
) {
    // The twelve CheckboxColors arguments are positional, so reordering them changes which state
    // gets which colour. checkedColor comes first, which in material3 is the checkmark colour when
    // checked, while the box itself uses the accent colour.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChanged,
        enabled = enabled,
        colors = CheckboxColors(
            checkedColor,
            QuabeVioTheme.colors.otTransparent,
            QuabeVioTheme.colors.otAccentColor,
            QuabeVioTheme.colors.otTransparent,
            QuabeVioTheme.colors.otAccentColor66,
            QuabeVioTheme.colors.otGrayedOutColor,
            QuabeVioTheme.colors.otGrayedOutColor,
            QuabeVioTheme.colors.otAccentColor,
            QuabeVioTheme.colors.otBlackOrWhiteB3,
            QuabeVioTheme.colors.otBlackOrWhite,
            QuabeVioTheme.colors.otBlackOrWhiteB3,
            QuabeVioTheme.colors.otGrayedOutColor
        )
    )
}

@Composable
fun OTHorizontalDivider(
    modifier: Modifier = Modifier,
    color: Color = QuabeVioTheme.colors.otDrawerDivider
) {
    // fillMaxWidth is appended after the caller's modifier, so the divider always spans the width
    // it is given.
    HorizontalDivider(
        modifier.fillMaxWidth(),
        color = color
    )
}

@Composable
fun OTSwitch(checked: Boolean, onCheckedChanged: (Boolean) -> Unit, enabled: Boolean = true) {
    // This is the material Switch, not material3. Only the thumb colours are set; the track keeps
    // SwitchDefaults.
    Switch(
        checked = checked, onCheckedChange = onCheckedChanged, enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = QuabeVioTheme.colors.otAccentColor,
            uncheckedThumbColor = QuabeVioTheme.colors.otWhiteOrGrey
        )
    )
}

@Composable
fun VerticalDivider() {
    // Draws a 1dp line that fills the height of its parent's constraints, using the same colour as
    // OTHorizontalDivider's default.
    Box(
        Modifier
            .fillMaxHeight()
            .width(1.dp)
            .background(QuabeVioTheme.colors.otDrawerDivider)
    )
}
