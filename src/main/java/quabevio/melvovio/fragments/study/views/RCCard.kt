package quabevio.melvovio.fragments.study.views

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel
import quabevio.melvovio.fragments.library.views.RGSubscriptionMarketingView
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import quabevio.melvovio.relatedcontent.RCSubscriptionItem
import quabevio.melvovio.themes.QuabeVioTheme
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import unnamed.TextFont

/**
 * One item of the resource guide on a card of the given shape; the subscription promo shows the
 * marketing view, everything else its own row. A tap reports the item with its section.
 */
@Composable
internal fun RCCard(
    rcPageViewModel: RelatedContentPageViewModel,
    rgSubAdViewModel: ResourceGuideSubscriptionAdViewModel,
    item: IRCItem,
    section: IRCSection,
    font: TextFont,
    showCategories: Boolean,
    onItemSelected: (rcItem: IRCItem, section: IRCSection, offset: Offset) -> Unit,
    shape: RoundedCornerShape,
    isQuery: Boolean,
) {
    val mediaMap = remember(section) { mutableMapOf<IRCItem, Bitmap>() }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        shape = shape,
        color = QuabeVioTheme.colors.otSecondaryBackground,
    ) {
        if (item is RCSubscriptionItem) {
            RGSubscriptionMarketingView(rgSubAdViewModel, ResourceGuideNoOpAction)
        } else {
            HandleItem(item, font, mediaMap) { selected, offset -> onItemSelected(selected, section, offset) }
        }
    }
}

/**
 * The header of a resource guide section; a tap hides the section's items or shows them again.
 */
@Composable
internal fun RCSectionHeader(
    number: Int,
    section: IRCSection,
    collapsed: MutableMap<IRCSection, List<IRCItem>>,
    onClick: (IRCSection) -> Unit,
) {
    androidx.compose.foundation.layout.Box(modifier = Modifier.clickable { onClick(section) }) {
        SectionHeader(section, includeDivider = number > 1)
    }
}
