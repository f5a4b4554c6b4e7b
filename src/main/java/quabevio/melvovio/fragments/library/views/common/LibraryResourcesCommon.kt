/*
 * Provides shared Compose pieces for library item layouts: stacked text descriptions, a drag
 * handle and a grid caption. Both ItemDescription overloads lay out up to three lines top to
 * bottom and skip any line that is null or blank. Font size and emphasis drop from the first line
 * to the third. DragHandle turns a long press into a reorder callback, but only for favorites.
 * GridSubText switches its colour according to an expired flag.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * A line is drawn only when its string is neither null nor blank. The 2dp spacer belongs to the
 * second and third lines, so if only the first line is missing, the column still starts with a 2dp
 * gap above the second line.
 */
@Composable
internal fun ItemDescription(
    firstLine: String?,
    secondLine: String?,
    thirdLine: String?,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the first line may wrap onto two lines before it ellipsizes. The other lines are
        // capped at one, which keeps the item's height bounded at four text lines.
        if (!firstLine.isNullOrBlank()) {
            Text(
                text = firstLine,
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }

        if (!secondLine.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(2.dp))

            Text(
                text = secondLine,
                color = QuabeVioTheme.colors.otTertiaryForeground,
                fontSize = 13.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // The third line uses the accent colour and the smallest size (12sp), which sets it apart
        // from the tertiary-coloured second line.
        if (!thirdLine.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(2.dp))

            Text(
                text = thirdLine,
                color = QuabeVioTheme.colors.otAccentColor,
                fontSize = 12.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

    }
}

/**
 * This is the same layout as the three-string overload, except that the second line carries a
 * leading icon. Positional calls whose third argument is not an ImageVector resolve to the other
 * overload.
 */
@Composable
internal fun ItemDescription(
    firstLine: String?,
    secondLine: String?,
    secondLineIcon: ImageVector?,
    thirdLine: String?,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (!firstLine.isNullOrBlank()) {
            Text(
                text = firstLine,
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }

        // The second line is only shown together with its icon
        if (!secondLine.isNullOrBlank() && secondLineIcon != null) {
            Spacer(modifier = Modifier.height(2.dp))

            // The icon and text share a Row centred vertically, so an icon whose height differs
            // from the 13sp text still lines up with it.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon has no content description, so screen readers will not announce it. It
                // takes the same tertiary tint as its text.
                Icon(
                    imageVector = secondLineIcon,
                    contentDescription = null,
                    tint = QuabeVioTheme.colors.otTertiaryForeground
                )

                Spacer(modifier = Modifier.width(3.dp))

                Text(
                    text = secondLine,
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontSize = 13.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        if (!thirdLine.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(2.dp))

            Text(
                text = thirdLine,
                color = QuabeVioTheme.colors.otAccentColor,
                fontSize = 12.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

    }
}

/**
 * The handle sits on top of the caller's modifier by chaining combinedClickable after it. The
 * caller therefore must pass a modifier, and its size or padding applies before the click
 * handling.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DragHandle(
    isFavorite: Boolean,
    onReorderFavorite: () -> Unit,
    modifier: Modifier
) {

    // onClick is an empty lambda, so a tap does nothing. Only a long press can start a reorder.
    Icon(
        painter = painterResource(R.drawable.ic_drag_handle),
        contentDescription = null,
        modifier = modifier.combinedClickable(
            onClick = {},
            onLongClick = {
                if (isFavorite) {
                    // When isFavorite is false, a long press is received but nothing is called.
                    onReorderFavorite()
                }
            }
        ),
        tint = QuabeVioTheme.colors.otBlackOrWhite42
    )

}

@Composable
internal fun GridSubText(text: String, isExpired: Boolean) {
    // The expired flag only picks the colour. For example, isExpired = true shows the text in the
    // accent colour, and false shows it in the themed text colour. Text, size and single-line
    // ellipsis stay the same either way.
    val textColor = if (isExpired) {
        QuabeVioTheme.colors.otAccentColor
    } else {
        QuabeVioTheme.colors.otThemedText
    }

    Text(
        text = text,
        color = textColor,
        fontSize = 12.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
