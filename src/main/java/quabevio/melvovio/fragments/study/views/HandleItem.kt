/*
 * Renders one related-content row by checking the item's runtime type and calling the matching
 * composable. Each branch wraps the shared onClick callback so the item is passed back to the
 * caller. EntityItem and ExpiredBookItem build two-line rows, each with an icon or thumbnail slot.
 */
package quabevio.melvovio.fragments.study.views

import android.graphics.Bitmap
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme
import core.otRelatedContent.entity.ICrossReferencesGroup
import core.otRelatedContent.entity.RCEntity
import core.otRelatedContent.items.IMediaItem
import core.otRelatedContent.items.IRCBookContent
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.items.RCAddNoteItem
import core.otRelatedContent.items.RCBookResultBase
import core.otRelatedContent.items.RCExpiredBook
import core.otRelatedContent.items.RCStoreItem
import core.otRelatedContent.results.BibleProjectPromoItem
import unnamed.BookCover
import unnamed.DictionaryContent
import unnamed.RelatedVideoContent
import unnamed.TextFont
import unnamed.LibraryProduct

@Composable
internal fun HandleItem(
    item: IRCItem,
    rgFont: TextFont,
    mediaMap: MutableMap<IRCItem, Bitmap>,
    onClick: (IRCItem, pos: Offset) -> Unit
) {
    // The type checks run top to bottom and the first match wins, so an item that implements
    // several of these types renders through the earliest branch.
    if (item is DictionaryContent) {
        BookFragment(item as IRCBookContent, rgFont) { onClick(item, Offset.Unspecified) }
    } else if (item is IRCBookContent) {
        BookFragment(item, rgFont) { onClick(item, Offset.Unspecified) }
    } else if (item is RCBookResultBase) {
        BookItem(item) { onClick(item, Offset.Unspecified) }
    } else if (item is RCEntity) {
        EntityItem(item) { onClick(item, Offset.Unspecified) }
    } else if (item is RCAddNoteItem) {
        AddNoteItem(item) { onClick(item, Offset.Unspecified) }
    } else if (item is IMediaItem) {
        MediaItem(item, mediaMap) { onClick(item, Offset.Unspecified) }
    } else if (item is RCStoreItem) {
        StoreItem(item) { onClick(item, Offset.Unspecified) }
    } else if (item is ICrossReferencesGroup) {
        // This branch receives the callback unchanged, so any position it supplies reaches the
        // caller. Every other branch reports Offset.Unspecified.
        CrossReferenceGroupItem(item, onClick)
    } else if (item is RelatedVideoContent) {
        VideoItem(item) { onClick(item, Offset.Unspecified) }
    } else if (item is BibleProjectPromoItem) {
        // The promo holder gets neither the item nor the callback, so tapping it never reaches
        // onClick.
        BibleProjectAdHolder()
    } else if (item is RCExpiredBook) {
        ExpiredBookItem(item) { onClick(item, Offset.Unspecified) }
    } else {
        // Any item that matches none of the types above falls back to this generic row.
        DefaultItem(item) { onClick(item, Offset.Unspecified) }
    }
}

@Composable
fun EntityItem(item: RCEntity, onClick: () -> Unit) {
    // The first argument is the leading-icon slot. Its drawable is chosen per entity by
    // getEntityIcon and tinted with the theme colour.
    RGItemTwoLinesWithIcon({
        Icon(
            painterResource(getEntityIcon(item)),
            "entity",
            tint = QuabeVioTheme.colors.otBlackOrWhite61
        )
    }, item.GetTitle(), item.GetSubtitle(), onClick = onClick)
}

@Composable
fun ExpiredBookItem(item: RCExpiredBook, onClick: () -> Unit) {
    RGItemTwoLinesWithIcon(
        {
            // The cast assumes the expired book's document is a LibraryProduct; anything else throws
            // here.
            val document = (item.GetDocument() as LibraryProduct)
            val coverFile = BookCover.getCoverFile(document)
            // If no cover file is found, the path is null and ThumbnailImage receives null for the
            // file.
            val file = coverFile?.file?.absolutePath
            val colorFilter = ColorFilter.tint(QuabeVioTheme.colors.rgSubscriptionMaskColor)
            // The 34×50 dp thumbnail is tinted with the subscription mask colour. The second
            // argument is the product's object id as a string, or null when the document is null.
            ThumbnailImage(
                file,
                item.GetDocument()?.let { (it as LibraryProduct).GetObjectId().toString() },
                Modifier.size(34.dp, 50.dp),
                colorFilter
            )
        },
        item.GetTitle(),
        item.GetSubtitle(),
        true,
        item.GetCount().toInt(),
        QuabeVioTheme.colors.rgExpiredBadgeColor,
        onClick
    )
}
