/*
 * Draws a floating edit menu above a text selection in a Quill-based editor, offering paste and
 * select all every time, plus copy and cut when the selection spans text. PopupMenu places a row
 * of items using the selection rectangle, measures the row after layout and shifts it left when it
 * would pass maxWidth. Each item is drawn by PopupMenuContextItem, which colors itself by press
 * state and passes taps to the caller's lambda.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.VerticalDivider
import quabevio.melvovio.fragments.annotations.models.dataModels.QuillJavascriptInterface
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
internal fun PopupMenu(
    quillJavascriptInterface: QuillJavascriptInterface,
    textSelectionRect: Rect,
    copy: () -> Unit,
    cut: () -> Unit,
    paste: () -> Unit,
    selectAll: () -> Unit,
    maxWidth: Dp,
) {
    // Keyed on Unit, so editorFocused runs once when the menu enters composition, not on each
    // recomposition or new selection.
    LaunchedEffect(Unit) {
        quillJavascriptInterface.editorFocused()
    }

    // Both states reset when a new selection rectangle arrives. rowWidth stays 0 until the row has
    // been laid out, so the first frame never triggers the clamp below.
    var startX by remember(textSelectionRect) { mutableStateOf(textSelectionRect.left) }
    var rowWidth by remember(textSelectionRect) { mutableStateOf(0f) }
    val popupHeight = 40.dp
    // rowWidth is in pixels; converting to Dp and taking value puts it in the same units as startX
    // and maxWidth.value.
    val width = with(LocalDensity.current) { rowWidth.toDp() }.value

    // Example: startX 300, width 80, maxWidth 360 gives 380 > 360, overflow 20, so startX becomes
    // 300 - 36 = 264 and the right edge lands at 344, 16 inside the limit. Since startX is state,
    // the next pass sees 344 <= 360 and shifts no further.
    if ((startX + width) > maxWidth.value) {
        val overflow = startX + width - maxWidth.value
        startX -= overflow + 16
    }

    // The row sits popupHeight above the selection's top, so its bottom meets the selection. The
    // measured width feeds rowWidth, and that change causes the recomposition that applies the
    // clamp.
    Row(
        modifier = Modifier
            .offset(
                x = startX.dp,
                y = textSelectionRect.top.dp - popupHeight.value.dp
            )
            .height(height = popupHeight)
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached) rowWidth = coordinates.size.width.toFloat()
            }
            .background(color = QuabeVioTheme.colors.otMainBackground),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        PopupMenuContextItem(
            text = stringResource(R.string.menu_paste),
            rowHeight = popupHeight,
            onClick = paste
        )

        // Copy and cut appear only when left and right differ, meaning the selection covers text
        // rather than a collapsed caret.
        if (textSelectionRect.left != textSelectionRect.right) {
            VerticalDivider()
            PopupMenuContextItem(
                text = stringResource(R.string.menu_copy),
                rowHeight = popupHeight,
                onClick = copy
            )
            VerticalDivider()
            PopupMenuContextItem(
                text = stringResource(R.string.menu_cut),
                rowHeight = popupHeight,
                onClick = cut
            )
        }
        // Always drawn, since paste always comes before select all.
        VerticalDivider()

        PopupMenuContextItem(
            text = stringResource(R.string.select_all),
            rowHeight = popupHeight,
            onClick = selectAll
        )
    }
}

@Composable
private fun RowScope.PopupMenuContextItem(
    text: String,
    rowHeight: Dp,
    onClick: () -> Unit,
) {
    // One interaction source is shared by clickable and collectIsPressedAsState, so pressing the
    // item is what switches both animated colors.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    val isPressed: Boolean by interactionSource.collectIsPressedAsState()
    // While pressed, the background animates to the accent color and the text to its matching
    // foreground; both return on release.
    val bgColor by animateColorAsState(
        targetValue = if (isPressed) QuabeVioTheme.colors.otAccentColor else QuabeVioTheme.colors.otMainBackground,
        label = "bg_indicator"
    )

    val textColor by animateColorAsState(
        targetValue = if (isPressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otBlackOrWhiteB3,
        label = "fgcolor animation"
    )

    val baseModifier = Modifier
        .height(rowHeight)
        .shadow(elevation = 4.dp)
        .clickable(
            interactionSource = interactionSource,
            indication = LocalIndication.current,
            onClick = onClick
        )
        .background(color = bgColor, shape = RectangleShape)

    Box(
        modifier = baseModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The Box sets no width, so each item is as wide as its text plus the 15 dp padding on
        // each side.
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 15.dp),
            color = textColor,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center,
        )
    }
}
