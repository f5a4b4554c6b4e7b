/*
 * Fills a lazy list from sectioned results: an optional subscription ad comes first, then each
 * non-empty section gets a header when its title isn't blank, followed by one row per item.
 * Tapping a row passes the item, its section and the tap offset to onItemSelected.
 */
package quabevio.melvovio.fragments.study.views

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import unnamed.TextFont

private class ResourceGuideContent(
    private val rcPageViewModel: RelatedContentPageViewModel,
    private val content: State<Map<IRCSection, List<IRCItem>>?>,
    private val rgSubAdViewModel: ResourceGuideSubscriptionAdViewModel,
    private val rgFont: State<TextFont>,
    private val mediaMap: MutableMap<IRCItem, Bitmap>,
    private val onItemSelected: (IRCItem, IRCSection, Offset) -> Unit,
): (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        if (rcPageViewModel.shouldShowSubscription)
            // The ad row is added only when the page view model asks for it, ahead of all
            // sections.
            lazyColumn.item { ResourceGuideSubscriptionAdItem(rgSubAdViewModel)(this) }

        content.value?.let { allResults ->
            val font = rgFont
            val mediaMap = mediaMap
            for ((i, entry) in allResults.entries.withIndex()) {
                // Empty sections get neither a header nor rows.
                if (!entry.value.any()) continue

                val title = entry.key.GetTitle()
                if (title.isNotBlank()) {
                    // Only the map's first entry (index 0) omits the divider, even when that entry
                    // was skipped.
                    lazyColumn.item { SectionHeader(entry.key, includeDivider = i != 0) }
                }

                val items = entry.value
                // Each row reads font.value when it is composed.
                lazyColumn.items(items.size, itemContent = { index ->
                    val item = items[index]
                    HandleItem(item, font.value, mediaMap, onClick = { item, point -> onItemSelected(item, entry.key, point) } )
                })
            }
        }
    }
}
