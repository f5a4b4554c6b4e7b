package quabevio.melvovio.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Base OT button.
 *
 * This Button is meant to wrap up basic recurring button usage throughout the app to reduce
 * duplicate code.
 *
 * @param buttonText The text you want the button to display.
 * @param onClick Click handller that emits a lambda when the button is clicked.
 * @param modifier Composable style modifier, a [Modifier] to apply onto the button composable.
 * @param textColor Button text's color.
 * @param buttonBgColor Button's background color.
 * @param fontSize Button text's font size.
 * @param fontWeight Button text font weight.
 * @param textAlign The [TextAlign] this button will use. Defaults to centered.
 * @param textDecoration The [TextDecoration] for this button.
 * @param overflow The [TextOverflow] for this button: defaults to [TextOverflow.Ellipsis].
 * @param letterSpacing The [TextUnit] spacing between 1-N characters in this button's text.
 * This defautls to 0.sp.
 */
@Composable
fun OTButton(
    buttonText: String,
    onClick: () -> Unit,
    modifier: Modifier,
    textColor: Color = QuabeVioTheme.colors.otWhiteOrBlack,
    buttonBgColor: Color = QuabeVioTheme.colors.otAccentColor,
    buttonDisabledBgColor: Color = QuabeVioTheme.colors.otDisabledButtonColor,
    fontSize: TextUnit = 16.sp,
    fontFamily: FontFamily? = QuabeVioTheme.typography.sourceSansPro,
    fontWeight: FontWeight? = FontWeight.W600,
    textAlign: TextAlign = TextAlign.Center,
    textDecoration: TextDecoration? = null,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    letterSpacing: TextUnit = 0.sp,
    maxLines: Int = 1,
    buttonEnabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    textPadding: PaddingValues = PaddingValues(0.dp),
) {
    // Passing enabled lets the Button switch to buttonDisabledBgColor by itself and ignore clicks.
    // The text color does not change when the button is disabled.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = buttonEnabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = buttonBgColor,
            disabledBackgroundColor = buttonDisabledBgColor
        ),
        contentPadding = contentPadding
    ) {
        // As in the outlined button, softWrap is false, so long labels stay on one line and end in
        // an ellipsis by default. The textPadding is applied inside the Button's own
        // contentPadding, so the two add together.
        Text(
            text = buttonText,
            modifier = Modifier.align(Alignment.CenterVertically).padding(textPadding),
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            textDecoration = textDecoration,
            textAlign = textAlign,
            overflow = overflow,
            softWrap = false,
            maxLines = maxLines
        )
    }
}

/**
 * OT button with custom content.
 *
 * This Button is meant to wrap up basic recurring button usage throughout the app to reduce
 * duplicate code and allows for you to set more content in the button's [content] composable.
 *
 * @param onClick Click handller that emits a lambda when the button is clicked.
 * @param modifier Composable style modifier.
 * @param content Composable content set inside of the [Button].
 * @param buttonBgColor Button's background color.
 */
@Composable
fun OTButtonCustomContent(
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
    modifier: Modifier,
    buttonBgColor: Color = QuabeVioTheme.colors.otAccentColor,
    buttonDisabledBgColor: Color = QuabeVioTheme.colors.otDisabledButtonColor,
    buttonEnabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding
) {
    // The background and disabled colors follow the same rules as OTButton. Any text color must be
    // set inside content, because this function takes none.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = buttonEnabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = buttonBgColor,
            disabledBackgroundColor = buttonDisabledBgColor
        ),
        contentPadding = contentPadding
    ) {
        // The content runs in the Button's RowScope, so the children are laid out side by side and
        // can use Row modifiers such as weight or align.
        content()
    }
}

/**
 * Base outlined OT button.
 *
 * This [OutlinedButton] is meant to wrap up basic recurring outlined button usage throughout
 * the app to reduce duplicate code.
 *
 * See [OTButton] kdoc for more on regular button use.
 *
 * @param buttonText The text you wnat the button to display.
 * @param onClick Click handler that emits a lambda when the button is clicked.
 * @param modifier Composable style modifier.
 * @param textColor Button text's color.
 * @param buttonBgColor Button's background color. This is usually left default to
 * [QuabeVioTheme.colors.otWhiteOrBlack]; when the button is disabled,
 * [buttonDisabledBgColor] is used instead.
 * @param buttonBorderColor Border color around [OutlinedButton]. This is usually left
 * default to [QuabeVioTheme.colors.otOutlinedButtonBorderColor].
 * @param fontSize Button text's font size.
 * @param fontWeight Button text font weight.
 * @param textAlign The [TextAlign] this button will use. Defaults to centered.
 * @param textDecoration The [TextDecoration] for this button.
 * @param overflow The [TextOverflow] for this button: defaults to [TextOverflow.Ellipsis].
 * @param letterSpacing The [TextUnit] spacing between 1-N characters in this button's text.
 * This defautls to 0.sp.
 * @param extraTextContentPadding Defaults to [PaddingValues(0.dp)], this extra padding
 * is applied to the Button Text embedded inside of the button.
 */
@Composable
fun OTOutlinedButton(
    buttonText: String,
    onClick: () -> Unit,
    modifier: Modifier,
    textColor: Color = QuabeVioTheme.colors.otAccentColor,
    buttonBgColor: Color = QuabeVioTheme.colors.otWhiteOrBlack,
    buttonBorderColor: Color = QuabeVioTheme.colors.otOutlinedButtonBorderColor,
    buttonDisabledBgColor: Color = QuabeVioTheme.colors.otDisabledButtonColor,
    fontSize: TextUnit = 16.sp,
    fontFamily: FontFamily? = QuabeVioTheme.typography.sourceSansPro,
    fontWeight: FontWeight? = FontWeight.W600,
    textAlign: TextAlign = TextAlign.Center,
    textDecoration: TextDecoration? = null,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    letterSpacing: TextUnit = 0.sp,
    maxLines: Int = 1,
    buttonEnabled: Boolean = true,
    extraTextContentPadding: PaddingValues = PaddingValues(0.dp)
) {
    // The background is picked here from buttonEnabled rather than through a disabled color slot,
    // so only this one color follows the enabled state. The border keeps buttonBorderColor whether
    // enabled or not. No contentPadding is passed, so the outlined button always uses the Material
    // default padding, and extraTextContentPadding is the only way to add space around the text.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = buttonEnabled,
        shape = RoundedCornerShape(2.dp),
        border = BorderStroke(1.dp, buttonBorderColor),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = if (buttonEnabled) buttonBgColor else buttonDisabledBgColor
        )
    ) {
        // softWrap is false, so the text breaks only at explicit newlines and is never wrapped to
        // fit the width. Text that is too wide is cut off using overflow, which is ellipsis by
        // default, instead of growing the button taller. maxLines still caps how many explicit
        // lines are shown.
        Text(
            modifier = Modifier.align(Alignment.CenterVertically).padding(extraTextContentPadding),
            text = buttonText,
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            textDecoration = textDecoration,
            textAlign = textAlign,
            overflow = overflow,
            softWrap = false,
            maxLines = maxLines
        )
    }
}

/**
 * Base OT text only button.
 *
 * This Button is meant to wrap up basic recurring button usage throughout the app to reduce
 * duplicate code. It differentiates itself from [OTButton] by giving developers an option
 * to display a text button without a background color, on top of transparent elevation/shadow
 * values.
 *
 * @param buttonText The text you want the button to display.
 * @param textColor Button text's color, also used as the ripple color.
 * @param onButtonClick Click handler that emits a lambda when the button is clicked.
 * @param modifier Composable style modifier, a [Modifier] to apply onto the button composable.
 * @param enabled Boolean controlling the Buttons choose to mark clickable or not.
 * @param fontSize Button text's font size.
 * @param fontWeight Button text font weight.
 * @param textAlign The [TextAlign] this button will use. Defaults to null.
 * @param textDecoration The [TextDecoration] for this button.
 * @param contentPadding Padding embedded in the button, between border and text
 * See [ButtonDefaults.ContentPadding] kdoc
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OTTextOnlyButton(
    buttonText: String,
    textColor: Color,
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fontSize: TextUnit = 14.sp,
    fontFamily: FontFamily? = QuabeVioTheme.typography.sourceSansPro,
    textAlign: TextAlign? = null,
    textDecoration: TextDecoration? = null,
    fontWeight: FontWeight? = FontWeight.W600,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) {
    // Ripple tinted with the text color
    CompositionLocalProvider(
        LocalRippleConfiguration provides RippleConfiguration(
            color = textColor,
            rippleAlpha = RippleAlpha(
                pressedAlpha = 0.2f,
                focusedAlpha = 0.4f,
                draggedAlpha = 0.4f,
                hoveredAlpha = 0.4f
            ),
        )
    ) {
        // The disabled colors match the enabled ones, so a disabled text button looks the same as
        // an enabled one and only stops taking clicks. Because Text below gets textColor directly,
        // contentColor does not change the label's color. It only matters for content that reads
        // the local content color.
        val btnColors = ButtonDefaults.buttonColors(
            backgroundColor = QuabeVioTheme.colors.otTransparent,
            contentColor = QuabeVioTheme.colors.otTransparentButtonText,
            disabledBackgroundColor = QuabeVioTheme.colors.otTransparent,
            disabledContentColor = QuabeVioTheme.colors.otTransparentButtonText
        )
        // All elevations are zero so the transparent button never draws a shadow, including while
        // it is pressed.
        val btnElevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp
        )
        // The ripple configuration provided above applies to this Button, so the press feedback is
        // tinted with textColor instead of the theme color.
        Button(
            modifier = modifier,
            onClick = onButtonClick,
            enabled = enabled,
            elevation = btnElevation,
            colors = btnColors,
            contentPadding = contentPadding
        ) {
            // No maxLines or overflow is set, so unlike OTButton this label wraps onto as many
            // lines as it needs. A null textAlign leaves the alignment to the Text default.
            Text(
                text = buttonText,
                color = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight,
                fontFamily = fontFamily,
                letterSpacing = 0.sp,
                textDecoration = textDecoration,
                textAlign = textAlign
            )
        }
    }
}

/**
 * Base OT text only button.
 *
 * This Button is meant to wrap up basic recurring button usage throughout the app to reduce
 * duplicate code. It differentiates itself from [OTButton] by giving developers an option
 * to display a text button without a background color, on top of transparent elevation/shadow
 * values, with custom [Composable] content.
 *
 * @param onButtonClick Click handler that emits a lambda when the button is clicked.
 * @param content @Composable content, and UI, contained in the button.
 * @param modifier Composable style modifier, a [Modifier] to apply onto the button composable.
 * @param enabled Boolean controlling the Buttons choose to mark clickable or not.
 * @param contentPadding Padding embedded in the button, between border and text
 * See [ButtonDefaults.ContentPadding] kdoc
 */
@Composable
fun OTTextOnlyButtonCustomContent(
    onButtonClick: () -> Unit,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) {
    // Only the enabled colors are set here, so when enabled is false the Material default disabled
    // colors apply. This button can therefore look different when disabled, unlike
    // OTTextOnlyButton, which keeps its transparent look.
    val btnColors = ButtonDefaults.buttonColors(
        backgroundColor = QuabeVioTheme.colors.otTransparent,
        contentColor = QuabeVioTheme.colors.otTransparentButtonText
    )
    // Zero elevation in every state keeps the transparent background free of any shadow.
    val btnElevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
        disabledElevation = 0.dp
    )
    // The content is a plain composable rather than a RowScope lambda, but it is still placed
    // inside the Button's row, so several children will sit side by side.
    Button(
        modifier = modifier,
        onClick = onButtonClick,
        enabled = enabled,
        elevation = btnElevation,
        colors = btnColors,
        contentPadding = contentPadding
    ) {
        // Call the custom Composable content passed in
        content()
    }
}
