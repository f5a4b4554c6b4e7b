/*
 * Draws a drawer row with an icon, a one-line title and a caller-supplied action slot. When
 * `expanded` is true, it also draws an indented, clickable panel below the row with an optional
 * remote image beside an optional bold title and subtitle. `BasicDrawerItemExpanded` lays this out
 * and wires the two click callbacks, `ContentImage` loads the picture through Coil with the
 * launcher icon as placeholder, and `ContentText` stacks the two texts, skipping any that are
 * null. The `expanded` flag is only read here, so the caller must hold and change it for the panel
 * to appear.
 */
package quabevio.melvovio.fragments.drawer.views.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme

import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun BasicDrawerItemExpanded(
    @DrawableRes drawerIcon: Int,
    drawerTitleText: String,
    drawerActionIcon: @Composable () -> Unit,
    onDrawerClicked: () -> Unit,
    expanded: Boolean,
    contentImageUrl: String?,
    contentTextTitle: String?,
    contentTextSubtitle: String?,
    onExpandedContentClicked: () -> Unit
) {
    // The whole column, including the expanded panel, is clickable for `onDrawerClicked`. Taps
    // inside the panel are taken by its own nested clickable, so those fire
    // `onExpandedContentClicked` instead.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(QuabeVioTheme.colors.otWhiteOrBlack)
            .clickable { onDrawerClicked() }
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        OTHorizontalDivider(modifier = Modifier.padding(bottom = 5.dp))
        Row(
            modifier = Modifier.absolutePadding(left = 16.dp, right = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(id = drawerIcon),
                contentDescription = drawerTitleText,
                modifier = Modifier.size(20.dp),
                tint = QuabeVioTheme.colors.otThemedText
            )
            Spacer(modifier = Modifier.width(16.dp))
            
            // `weight(1f)` gives the title all width left after the icon, spacer and action slot,
            // so a long title ellipsizes on its single line rather than pushing `drawerActionIcon`
            // out of the row.
            Text(
                text = drawerTitleText,
                modifier = Modifier.weight(1f),
                color = QuabeVioTheme.colors.otThemedText,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            drawerActionIcon()
        }
        if (expanded) {
            Spacer(Modifier.height(5.dp))
            
            // The 52dp left padding is 16dp row padding plus the 20dp icon plus the 16dp spacer,
            // which lines the panel up under the title text above.
            Column(
                Modifier
                    .absolutePadding(left = 52.dp, right = 10.dp)
                    .clickable { onExpandedContentClicked() },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OTHorizontalDivider(modifier = Modifier.padding(bottom = 5.dp))
                
                Row(
                    modifier = Modifier.absolutePadding(right = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // With a null URL no image is drawn, but the 10dp spacer after it still is, so
                    // the text then starts 10dp in from the panel edge.
                    if (contentImageUrl != null) {
                        ContentImage(contentImageUrl)
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    ContentText(contentTextTitle, contentTextSubtitle)
                }
            }
        }
        
        // This spacer is added whether or not the panel shows, giving the collapsed row 5dp below
        // the divider and 5dp at the bottom.
        Spacer(Modifier.height(5.dp))
    }
}

@Composable
private fun ContentImage(url: String) {
    // The placeholder painter is resolved here because `painterResource` must run in composition;
    // it is shown while the request loads.
    val painter = painterResource(QuabeVioTheme.icons.otLauncherIcon)
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(url)
            .build(),
        contentDescription = null,
        modifier = Modifier.requiredWidthIn(max = 64.dp),
        placeholder = painter
    )
}

@Composable
private fun ContentText(title: String?, subtitle: String?) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // If both title and subtitle are null the column is empty and only the image and spacer
        // take space.
        if (title != null) {
            Text(
                text = title,
                color = QuabeVioTheme.colors.otThemedText,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                fontWeight = FontWeight.Bold
            )
        }
        
        if (subtitle != null) {
            // Only the subtitle is limited, to three lines with an ellipsis; the title has no line
            // limit and wraps as needed.
            Text(
                text = subtitle,
                color = QuabeVioTheme.colors.otThemedText,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }
    }
}
