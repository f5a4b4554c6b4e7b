/*
 * Provides Compose building blocks for a study screen. HtmlText hosts a MaterialTextView so that
 * styled Spanned text can be rendered, LookupToolbar shows a centered outlined title button, and
 * MediaItem builds a two-line row for a media item. MediaItem writes into a caller-owned bitmap
 * map, so a thumbnail decoded once is reused on later recompositions.
 */
package quabevio.melvovio.fragments.study.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.Spanned
import android.util.TypedValue
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import quabevio.melvovio.themes.QuabeVioTheme
import com.google.android.material.textview.MaterialTextView
import core.otBook.library.otLibrary
import core.otRelatedContent.items.IMediaItem
import core.otRelatedContent.items.IRCItem
import unnamed.InputStreamAdapter

@Composable
fun HtmlText(
    spannedText: Spanned,
    fontSize: TextUnit,
    fontTypeface: Typeface,
    fontColor: Int,
    maxLines: Int,
    modifier: Modifier = Modifier
) {
    // The update block sets every property each time it runs, including after recomposition with
    // new arguments. The font size's raw value is read as sp, so 16.sp becomes
    // setTextSize(COMPLEX_UNIT_SP, 16f).
    AndroidView(factory = ::MaterialTextView, modifier, update = {
        it.text = spannedText
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.value)
        it.setTypeface(fontTypeface)
        it.setTextColor(fontColor)
        it.maxLines = maxLines
    })
}

@Composable
fun LookupToolbar(title: String, onTitleClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The button keeps a fixed 201x34 dp size. A long title does not widen it; instead, the
        // one-line limit below cuts the title off with an ellipsis.
        OutlinedButton(
            onClick = onTitleClick,
            modifier = Modifier.size(width = 201.dp, height = 34.dp),
            border = BorderStroke(1.dp, QuabeVioTheme.colors.otTertiaryForeground),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
        ) {
            Text(
                text = title.uppercase(),
                fontWeight = FontWeight.Normal,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = QuabeVioTheme.colors.otTertiaryForeground
                )
        }
    }
}

/**
 * On a cache miss, the item's thumbnail is decoded from its query stream, scaled to 100x100 and
 * stored. If decoding returns null, a blank 100x100 ARGB bitmap is shown and not stored, so
 * decoding is tried again on the next composition.
 */
@Composable
internal fun MediaItem(
    item: IMediaItem, mediaMap: MutableMap<IRCItem, Bitmap>,
    onClick: () -> Unit
) {
    // Thumbnails are scaled once and cached per item
    val thumbnailBmp = mediaMap[item]
        ?: BitmapFactory.decodeStream(
            InputStreamAdapter(item.GetThumbnail().createQuery())
        )?.let { Bitmap.createScaledBitmap(it, 100, 100, true) }
            ?.also { mediaMap[item] = it }
        ?: Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
    // Fall back to the title of the document at the item's location
    val title = item.GetTitle().ifBlank {
        // An item without a location looks up product id 0. If no document is found, the title
        // passed on is null.
        otLibrary.getInstance().getDocument(
            item.GetLocation()?.productId ?: 0L
        )?.GetTitle()
    }
    RGItemTwoLinesWithIcon(
        thumbIcon = { ThumbnailImage(thumbnailBmp, item.GetIdref()) },
        title = title,
        subtitle = item.GetSubtitle(),
        onClick = onClick
    )
}
