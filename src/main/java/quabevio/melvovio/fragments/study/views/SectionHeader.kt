/*
 * Small Compose building blocks for related-content screens: a section header, a store-item row
 * and an image thumbnail. Each is independent and shares no state; they read theme colors or the
 * current Context during composition.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import core.otRelatedContent.items.RCStoreItem
import core.otRelatedContent.results.IRCSection

/**
 * Stacks an optional divider above the section title, left-aligned across the full width.
 */
@Composable
fun SectionHeader(section: IRCSection, includeDivider: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The divider is drawn only when requested, with 10dp of top padding.
        if (includeDivider) {
            Divider(
                modifier = Modifier.padding(top = 10.dp),
                color = QuabeVioTheme.colors.otResourceGuideDividerColor,
            )
        }
        // The section must supply a non-null title, because the !! throws a NullPointerException
        // otherwise.
        Text(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 5.dp),
            text = section.GetTitle()!!,
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
internal fun StoreItem(item: RCStoreItem, onClick: () -> Unit) {
    // Renders the item through RGItemTwoLinesWithIcon, passing its title and subtitle through
    // unchanged; the cart icon has no content description, so accessibility services treat it as
    // decorative.
    RGItemTwoLinesWithIcon(
        thumbIcon = {
            Icon(
                imageVector = Icons.Filled.ShoppingCart,
                contentDescription = null,
            )
        },
        title = item.GetTitle(),
        subtitle = item.GetSubtitle(),
        onClick = onClick,
    )
}

/**
 * Loads source with Coil; colorFilter, if given, tints the drawn image.
 */
@Composable
internal fun ThumbnailImage(
    source: Any?,
    cacheKey: String?,
    modifier: Modifier = Modifier,
    colorFilter: ColorFilter? = null,
) {
    val context = LocalContext.current
    // The request is rebuilt on each composition from the current Context, with disk caching
    // switched on and stored under the caller's cacheKey.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(source)
            .diskCacheKey(cacheKey)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build(),
        contentDescription = null,
        modifier = modifier,
        colorFilter = colorFilter,
    )
}
