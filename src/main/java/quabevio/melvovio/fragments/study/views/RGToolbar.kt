/*
 * Draws a full-width row with a back arrow on the left and a one-line title centred in the
 * remaining width. After each layout pass the title's window bounds are saved in remembered state,
 * and a tap on the title hands the latest bounds to onTitleClick.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

// Toolbar with a back button and a centred, uppercased title; keeps track of the title's bounds in the window.

@Composable
fun RGToolbar(title: String?,
              showBackButton: Boolean,
              onBackPressed: () -> Unit,
              onTitleClick: ((Rect) -> Unit)? = null) {
    // Stays Rect.Zero until the title is first laid out, and survives recomposition, so a tap
    // always reports the most recent bounds.
    var titleOffset by remember {
        mutableStateOf(Rect.Zero)
    }
    // Both branches record bounds; only the first also makes the title tappable, so with a null
    // callback the text takes no clicks.
    val titleModifier = if (onTitleClick != null) {
        Modifier
            .clickable { onTitleClick.invoke(titleOffset) }
            .onGloballyPositioned {
                // Updates only while the coordinates are attached, so a detached node never
                // overwrites the last good bounds.
                if (it.isAttached) {
                    titleOffset = it.boundsInWindow()
                }
            }
    } else {
        Modifier
            .onGloballyPositioned {
                if (it.isAttached) {
                    titleOffset = it.boundsInWindow()
                }
            }
    }

    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
        // A hidden back button is painted transparent rather than removed, so its width and
        // padding still push the title the same way; the disabled clickable keeps it from
        // reacting.
        val tint = if (showBackButton) QuabeVioTheme.colors.otTertiaryForeground else QuabeVioTheme.colors.otTransparent
        Icon(painter = painterResource(id = QuabeVioTheme.icons.otBackArrow),
            contentDescription = stringResource(id = R.string.back),
            modifier = Modifier
                .padding(start = 16.dp, end = 10.dp)
                .clickable(enabled = showBackButton, onClick = onBackPressed),
            tint = tint)
        // weight(1f) gives the Box the width left after the icon and its 26 dp padding, so the
        // title centres in that space, not the whole row.
        Box(modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center) {
            // A null title falls back to the string resource, and the text is uppercased either
            // way.
            Text(text = (title ?: stringResource(id = R.string.resource_guide)).uppercase(),
                modifier = titleModifier,
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 16.sp,
                fontWeight = if (showBackButton) FontWeight.Normal else FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
        }
    }
}
