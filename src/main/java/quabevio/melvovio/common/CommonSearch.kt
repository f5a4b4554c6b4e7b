/*
 * Three single-line text inputs built on Material3 TextField, all fully controlled by the caller.
 * Each receives the current text and reports every edit through textChanged, keeping no text state
 * of its own, so the field only changes when the caller passes the new value back. In each one the
 * keyboard Done action clears focus through the focus manager. OTEditText is a right-aligned field
 * whose background and enabled state the caller sets. OTSearchBar is a raised search box with a
 * back arrow and a clear button, and it focuses itself when first shown. OTSearchLine is a plain
 * field with a visible indicator line and a clear button.
 */
package quabevio.melvovio.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

import kotlin.Unit

/**
 * Text and placeholder are both right-aligned at 18sp. The indicator is transparent in every
 * state, so only bgColor and the 2dp rounded shape mark the field's edge. The disabled colours
 * match the enabled ones, so enabled = false changes no colour.
 */
@Composable
fun OTEditText(
    text: String,
    textChanged: (String) -> Unit,
    bgColor: Color,
    placeholder: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The controller is nullable, so the click handler below shows no keyboard when no controller
    // is present.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The caller's modifier comes first in the chain, so its settings wrap the 16dp padding and
    // full width added here.
    TextField(
        value = text,
        onValueChange = textChanged,
        modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable {
                // This asks for the keyboard on every click, even when the field already has
                // focus.
                keyboardController?.show()
            },
        enabled = enabled,
        singleLine = true,
        maxLines = 1,
        textStyle = TextStyle(fontSize = 18.sp, textAlign = TextAlign.Right),
        placeholder = {
            Text(placeholder,
                color = QuabeVioTheme.colors.otBlackOrWhite61,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Right,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        colors = TextFieldDefaults.colors(
            focusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            unfocusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            errorTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            disabledTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            cursorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            focusedIndicatorColor = QuabeVioTheme.colors.otTransparent,
            unfocusedIndicatorColor = QuabeVioTheme.colors.otTransparent,
            focusedContainerColor = bgColor,
            unfocusedContainerColor = bgColor,
            errorIndicatorColor = QuabeVioTheme.colors.otTransparent,
            disabledContainerColor = bgColor,
            errorContainerColor = bgColor,
            disabledIndicatorColor = QuabeVioTheme.colors.otTransparent
        ), shape = RoundedCornerShape(2.dp)
    )
}

/**
 * Unlike the other two fields, the container colour is fixed to the theme's otWhiteOrBlack rather
 * than passed in. The 10dp shadow is drawn inside the 16dp padding.
 */
@Composable
fun OTSearchBar(
    searchPlaceHolder: String,
    text: String,
    textChanged: (String) -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier,

    ) {
    val focusManager = LocalFocusManager.current
    // Remembering the requester keeps the instance attached by the focusRequester modifier the
    // same one that the effect below calls across recompositions.
    val focusRequester = remember { FocusRequester() }
    // The focusRequester modifier is last in the chain, so the requester is bound to the field
    // itself.
    TextField(
        value = text,
        onValueChange = textChanged,
        modifier
            .fillMaxWidth()
            .padding(16.dp)
            .shadow(10.dp)
            .focusRequester(focusRequester),
        placeholder = {
            Text(
                searchPlaceHolder, color = QuabeVioTheme.colors.otBlackOrWhite61,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                )
        },
        leadingIcon = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
                    .clickable {
                        // Only the callback runs here; the field's focus and text are left for the
                        // caller to handle.
                        onBackPressed()
                    },
                tint = QuabeVioTheme.colors.otBlackOrWhite8A
            )
        },
        trailingIcon = {
            if (text.isNotBlank()) {
                // The icon appears only when the text has a non-whitespace character. For example,
                // "   " shows no clear icon, so whitespace-only text cannot be cleared with it.
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(16.dp)
                        .clickable {
                            // Clearing goes through the caller like any edit; the field empties
                            // only after the caller passes "" back as text.
                            textChanged("")
                        },
                    tint = QuabeVioTheme.colors.otBlackOrWhite8A
                )
            }
        },
        maxLines = 1,
        colors = TextFieldDefaults.colors(
            focusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            unfocusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            errorTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            cursorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            errorContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            errorIndicatorColor = Color.Transparent,
        ),
        singleLine = true,
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }), shape = RoundedCornerShape(
            2.dp
        )
    )
    // Focus the search field once when it first appears
    LaunchedEffect(Unit) {
        // The effect runs after composition, so the modifier has already attached the requester.
        // It runs again if the bar leaves composition and returns.
        focusRequester.requestFocus()
    }
}

/**
 * Unlike the other two fields, the indicator line is drawn in otBlackOrWhiteB3 in the focused,
 * unfocused and error states. Placeholder and leading icon are given empty slots, and the field
 * takes no focus on its own.
 */
@Composable
fun OTSearchLine(
    text: String,
    textChanged: (String) -> Unit,
    bgColor: Color,
    modifier: Modifier = Modifier,
) {
    // This serves only the Done action below, which drops focus from the field.
    val focusManager = LocalFocusManager.current
    TextField(
        value = text,
        onValueChange = textChanged,
        modifier
            .fillMaxWidth()
            .padding(16.dp),
        placeholder = {
        },
        leadingIcon = {
        },
        trailingIcon = {
            if (text.isNotBlank()) {
                // As in OTSearchBar, the clear icon appears only for text that is not blank.
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(16.dp)
                        .clickable {
                            // This sends an empty string to the caller, which must feed it back
                            // for the field to empty.
                            textChanged("")
                        },
                    tint = QuabeVioTheme.colors.otBlackOrWhite8A
                )
            }
        },
        maxLines = 1,
        colors = TextFieldDefaults.colors(
            focusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            unfocusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            errorTextColor = QuabeVioTheme.colors.otBlackOrWhite,
            focusedContainerColor = bgColor,
            unfocusedContainerColor = bgColor,
            errorContainerColor = bgColor,
            cursorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            focusedIndicatorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            unfocusedIndicatorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            errorIndicatorColor = QuabeVioTheme.colors.otBlackOrWhiteB3
        ),
        singleLine = true,
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }), shape = RoundedCornerShape(
            2.dp
        )
    )
}
