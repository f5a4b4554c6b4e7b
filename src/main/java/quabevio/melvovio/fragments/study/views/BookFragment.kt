/*
 * Builds Compose list rows for related-content book results, in two layouts. BookFragment makes
 * one clickable row: a cover thumbnail, an optional title, then an HTML excerpt turned into styled
 * text by loadHtmlTextFragment and drawn by HtmlText. The cover, object id and title all come from
 * the item's document, read as a LibraryProduct. Text sizes and typeface come from the caller's
 * TextFont, and the typeface lookup needs the otFontManager singleton to be an AndroidFontManager.
 * BookItem passes the item's fields to RGItemTwoLinesWithIcon instead.
 */
package quabevio.melvovio.fragments.study.views

import android.text.SpannableStringBuilder
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.font.otFontManager
import core.otRelatedContent.items.IRCBookContent
import core.otRelatedContent.items.RCBookResult
import core.otRelatedContent.items.RCBookResultBase
import unnamed.BookCover
import unnamed.TextFont
import unnamed.LibraryProduct

//region Generic UI Views
@Composable
internal fun BookFragment(item: IRCBookContent,
                         rgFont: TextFont,
                         onClick: ()->Unit) {
    // A book fragment looks like: [thumbnail] [title above html fragment]
    Row (
        Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .clickable(onClick = onClick),
        horizontalArrangement  = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) makes this inner row take all the width the outer row has left, so the text
        // column can wrap or ellipsize instead of pushing past the screen edge.
        Row (
            Modifier.weight(1f),
            horizontalArrangement  = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            //thumbnail (baseball card)
            ThumbnailImage(
                BookCover.getCoverFile(item.GetDocument() as? LibraryProduct)?.file?.absolutePath,
                (item.GetDocument() as LibraryProduct?)?.GetObjectId()?.toString(),
                Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 6.dp)
                    .size(34.dp, 50.dp)
            )

            // The title is null when the document is null, and the Text below is then skipped.
            val title = (item.GetDocument() as LibraryProduct?)?.GetTitle()
            Column(
                Modifier
                    .padding(start = 8.dp, end = 6.dp)
                    .align(Alignment.CenterVertically)
            ) {
                // A null or blank title draws no Text, so the HTML excerpt moves up to the top of
                // the column.
                if (!title.isNullOrBlank()) {
                    // The title is two points larger than the body, so a font size of 14 gives
                    // 16sp, cut to two lines with an ellipsis.
                    Text(
                        title,
                        color = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor,
                        fontSize = (rgFont.size + 2).sp,    //make title larger
                        fontFamily = FontFamily((otFontManager.Instance() as AndroidFontManager).getTypeFace(rgFont.face)),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                // LocalContext can only be read inside composition, so it is fetched here and
                // passed to the HTML loader.
                val context = LocalContext.current
                //fragment
                val sequence = loadHtmlTextFragment(item.GetHtmlFragment(),context)
                // A null parse result falls back to an empty builder, so HtmlText always gets
                // text, shown in at most four lines.
                HtmlText(
                    sequence ?: SpannableStringBuilder(""),
                    (rgFont.size).sp,
                    (otFontManager.Instance() as AndroidFontManager).getTypeFace(rgFont.face),
                    QuabeVioTheme.colors.otTertiaryForeground.toArgb(),
                    maxLines = 4,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 6.dp)
                )
            }
        }
    }
}

@Composable
internal fun BookItem(item: RCBookResultBase, onClick: () -> Unit) {
    // The hit count shows only for an RCBookResult whose content classes do not include 14. Other
    // RCBookResultBase items still pass hitCount, but with the flag off.
    RGItemTwoLinesWithIcon(
        thumbIcon = {
            //thumbnail (baseball card)
            ThumbnailImage(
                BookCover.getCoverFile(item.GetDocument() as? LibraryProduct)?.file?.absolutePath,
                item.GetProductId().toString(),
                Modifier
                    .size(34.dp, 50.dp)
            )
       },
       title = item.GetTitle(),
       subtitle = item.GetSubtitle(),
       showHits = item is RCBookResult && !item.GetContentClasses().contains(14),
       hitCount = item.GetCount().toInt(),
        onClick = onClick
    )
}

//endregion
