/*
 * Draws two parts of the annotations screen: a header text with a document's title, looked up by
 * product id, and a full-width row showing the empty-annotations text. The row calls addCategory
 * on a tap, and a long press opens a dropdown whose single entry calls addCategory too. One
 * interaction source carries the row's pressed state into two color animations, and remembered
 * showMenu state links the long press to the menu.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import core.otBook.library.otLibrary

@Composable
internal fun DocumentHeader(productId: Long) {
    // The library lookup runs on every recomposition of this header, since nothing here remembers
    // its result.
    val library = otLibrary.getInstance()
    val document = library.getDocument(productId)
    // When getDocument returns null or the title is null, the localized unknown string is shown
    // instead.
    val title = document?.GetTitle() ?: stringResource(R.string.unknown)

    Text(
        text = title, modifier = Modifier.absolutePadding(left = 16.dp), color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun EmptyCategoryItem(
    addCategory: () -> Unit,
    inEditMode: Boolean
) {
    val haptic = LocalHapticFeedback.current
    // Remembered so the menu stays open across recompositions; a long press sets it true and the
    // menu's dismiss callback sets it false.
    val showMenu = remember { mutableStateOf(false) }

    // The same source is handed to combinedClickable, so isPressed is true exactly while this row
    // is held down.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // A press fades the background to the accent color and a release fades it back, instead of
    // switching at once.
    val bgColor by animateColorAsState(
        targetValue = if (isPressed)
            QuabeVioTheme.colors.otAccentColor
        else
            QuabeVioTheme.colors.otLibraryBackground,
        label = "bg_indicator"
    )

    // Tied to the same isPressed as bgColor, so the text color and background change together on
    // each press.
    val fgColor by animateColorAsState(
        targetValue = if (isPressed)
            QuabeVioTheme.colors.otForegroundForAccentBg
        else
            QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .combinedClickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                enabled = !inEditMode,
                // A long press opens the menu with the "add category" entry
                onLongClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    showMenu.value = true

                },
                onClick = addCategory
            )
            .background(color = bgColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ) {

        // One line with an ellipsis keeps long text from overflowing the fixed 54dp row height.
        Text(
            modifier = Modifier.padding(horizontal = 25.dp),
            color = fgColor,
            text = stringResource(R.string.annotations_empty),
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // Visibility comes straight from showMenu, and dismissing resets it so the next long press
        // can reopen the menu.
        CommonDropdownMenu(
            showMenu.value,
            { showMenu.value = false },
            modifier = Modifier.background(QuabeVioTheme.colors.otTertiaryBackground),
        )
        {
            // This entry runs the same addCategory callback as a plain tap on the row.
            CommonDropDownMenuItem(
                itemName = stringResource(R.string.add_category),
                onClick = addCategory,
            )
        }
    }
}
