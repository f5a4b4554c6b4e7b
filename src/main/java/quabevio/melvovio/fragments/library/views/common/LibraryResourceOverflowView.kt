/*
 * Two Compose overloads build themed dropdown menu items, one text-only and one with a leading
 * drawable icon. Both draw the label at 16sp, weight 400, in the theme's sourceSansPro family and
 * otBlackOrWhiteDE color, and hand the caller's onClick straight to DropdownMenuItem.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.annotation.DrawableRes
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun LibraryDropdownMenuItem(
    text: String,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Text(
                text = text,
                color = QuabeVioTheme.colors.otBlackOrWhiteDE,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        },
        onClick = onClick
    )
}

/**
 * The label doubles as the icon's contentDescription, so accessibility services announce the same
 * text. The icon is tinted otBlackOrWhiteCC rather than the label color. icon must be a drawable
 * resource id that painterResource can load.
 */
@Composable
fun LibraryDropdownMenuItem(
    text: String,
    @DrawableRes icon: Int,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Text(
                text = text,
                color = QuabeVioTheme.colors.otBlackOrWhiteDE,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
        },
        onClick = onClick,
        leadingIcon = {
            Icon(
                painter = painterResource(icon),
                contentDescription = text,
                tint = QuabeVioTheme.colors.otBlackOrWhiteCC,
            )
        }
    )
}
