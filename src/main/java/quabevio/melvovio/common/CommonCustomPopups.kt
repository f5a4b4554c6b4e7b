/*
 * Builds the app's custom dialogs in Compose. The two error dialogs pass string resources to the
 * String overload of CustomAlertDialog. That overload wraps the title and text in styled Text
 * composables and forwards them to the slot overload. The slot overload stacks the title, the text
 * and an optional button row inside CustomDialog, which sizes a rounded, coloured Column inside a
 * Material3 BasicAlertDialog. The same onDismiss is passed down each level, and the error dialogs
 * also hand it to their single button.
 */
package quabevio.melvovio.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

val HORIZONTAL_PADDING_CUSTOM_DIALOG = PaddingValues(horizontal = 16.dp)
val TOP_PADDING_CUSTOM_DIALOG = PaddingValues(top = 20.dp)
/**
 * PaddingValues with one argument pads all four sides by 10dp, not just the bottom, so it adds to
 * the other paddings wherever it is chained.
 */
val BOTTOM_PADDING_CUSTOM_DIALOG = PaddingValues(10.dp)

@Composable
fun NoInternetErrorDialog(onDismiss: () -> Unit) {
    // The button label is uppercased with the device's default locale, so its casing follows the
    // current language rules.
    CustomAlertDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.error),
        text = stringResource(R.string.first_run_internet_required),
        onConfirmButton = {
            OTTextOnlyButton(
                stringResource(R.string.ok).uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otAccentColor,
                onDismiss
            )
        }
    )
}

@Composable
fun BasicErrorDialog(onDismiss: () -> Unit) {
    // Same layout as the no-internet dialog; only the message and the button label differ.
    CustomAlertDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.error),
        text = stringResource(R.string.error_an_unknown_err_occurred),
        onConfirmButton = {
            OTTextOnlyButton(
                stringResource(R.string.back).uppercase(Locale.getDefault()),
                QuabeVioTheme.colors.otAccentColor,
                onDismiss
            )
        }
    )
}

// region CUSTOM ALERT DIALOG
@Composable
fun CustomAlertDialog(
    onDismiss: () -> Unit,
    title: @Composable (ColumnScope.() -> Unit)? = null,
    text: @Composable (ColumnScope.() -> Unit)? = null,
    onConfirmButton: @Composable (RowScope.() -> Unit)? = null,
    onOptionalThirdButton: @Composable (RowScope.() -> Unit)? = null,
    onDismissButton: @Composable (RowScope.() -> Unit)? = null,
) {
    // region INTERNAL DIALOG CONTENT
    // The dialog background is applied by CustomDialog
    CustomDialog(onDismiss = onDismiss, bgColor = QuabeVioTheme.colors.otTertiaryBackground) {
        // Begin the dialog contents
        title?.invoke(this)
        text?.invoke(this)
        // The button row is composed only when at least one button slot is given, so a dialog with
        // no buttons gets no empty padded strip at the bottom.
        if (onConfirmButton != null || onOptionalThirdButton != null || onDismissButton != null) {
            // Chained paddings add up. The row gets 20 + 10 = 30dp above it, 10dp below it and 16
            // + 10 = 26dp on each side.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(BOTTOM_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                horizontalArrangement = if (onConfirmButton != null && onDismissButton != null && onOptionalThirdButton != null){
                    Arrangement.SpaceAround
                } else {
                    Arrangement.End
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Invocation order sets the visual order: dismiss, then the optional third button,
                // then confirm. A Row follows the layout direction, so this order is mirrored in
                // right-to-left locales.
                onDismissButton?.invoke(this)
                onOptionalThirdButton?.invoke(this)
                onConfirmButton?.invoke(this)
            }
        }
    }
}

@Composable
fun CustomAlertDialog(
    onDismiss: () -> Unit,
    title: String? = null,
    text: String? = null,
    onConfirmButton: @Composable (RowScope.() -> Unit)? = null,
    onOptionalThirdButton: @Composable (RowScope.() -> Unit)? = null,
    onDismissButton: @Composable (RowScope.() -> Unit)? = null,
) {
    // A null string stays a null slot, so the slot overload skips it entirely. A non-null string
    // becomes a lambda that draws it at 18sp bold.
    val titleComposable: @Composable (ColumnScope.() -> Unit)? = if (title != null) {
        {
            Text(
                text = title,
                modifier = Modifier
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        }
    } else null
    // Body text uses the same padding and colour as the title, but at 16sp and regular weight.
    val textComposable: @Composable (ColumnScope.() -> Unit)? = if (text != null) {
        {
            Text(
                text = text,
                modifier = Modifier
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        }
    } else null
    // The explicitly typed composable vals make this call resolve to the slot overload rather than
    // back to this String overload.
    CustomAlertDialog(
        onDismiss,
        titleComposable,
        textComposable,
        onConfirmButton,
        onOptionalThirdButton,
        onDismissButton,
    )
}
// endregion

// region CUSTOM DIALOG
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomDialog(
    onDismiss: () -> Unit,
    bgColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    // region CALCULATE PROPER SIZE
    val topPadding = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding()
    // The insets are read from the safeDrawing area, so the system bars and display cutouts are
    // subtracted from the usable space.
    val bottomPadding = WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding()

    // LayoutDirection.Ltr is passed explicitly, so left and right mean the physical screen sides
    // in every locale, which is what subtracting them from the screen width needs.
    val leftPadding = WindowInsets.safeDrawing.asPaddingValues().calculateLeftPadding(LayoutDirection.Ltr)
    val rightPadding = WindowInsets.safeDrawing.asPaddingValues().calculateRightPadding(LayoutDirection.Ltr)

    // For example, a 411dp-wide screen with no side insets gives 411dp. That is above 400dp, so
    // the dialog is capped at 400dp wide, while a 360dp screen gets no width cap.
    val safeDrawingWidth = LocalConfiguration.current.screenWidthDp.dp - leftPadding - rightPadding
    val safeDrawingHeight = LocalConfiguration.current.screenHeightDp.dp - topPadding - bottomPadding

    // Height is always capped to the safe drawing height. Width is capped only on screens wider
    // than 400dp.
    val dialogModifier = if (safeDrawingWidth > 400.dp) {
        Modifier
            .widthIn(max = 400.dp)
            .heightIn(max = safeDrawingHeight)
    } else {
        Modifier
            .heightIn(max = safeDrawingHeight)
    }
    // endregion

    BasicAlertDialog(onDismissRequest = onDismiss) {
        // Disable ripples for custom dialog box
        val noRippleInteractionSource = remember { MutableInteractionSource() }

        // The empty clickable with indication set to null consumes taps on the dialog body without
        // showing a ripple.
        Column(
            modifier = dialogModifier
                .clip(RoundedCornerShape(4.dp))
                .background(color = bgColor)
                .clickable(
                    interactionSource = noRippleInteractionSource,
                    indication = null
                ) { },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The content is laid out in a ColumnScope, stacked from the top and aligned to the
            // start edge.
            content()
        }
    }
}
// endregion
