/*
 * Builds Compose pieces for related-content lists: a clickable video row showing thumbnail, title
 * and duration, an icon chooser keyed on entity type, and helpers that turn an item's HTML into
 * styled text. On the HTML path, loadHtmlTextFragment wraps the markup, runs it through the XSLT
 * transformer and parses it into a Spanned. toAnnotatedString then maps the Spanned's supported
 * spans onto Compose styles. WebFragment instead renders HTML as-is in a fixed-height WebView.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.webkit.WebView
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import quabevio.melvovio.R
import quabevio.melvovio.relatedcontent.adapters.FragmentTagHandler
import quabevio.melvovio.themes.QuabeVioTheme
import core.otRelatedContent.entity.RCEntity
import java.io.StringReader
import java.io.StringWriter
import javax.xml.transform.TransformerException
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import unnamed.OtString
import unnamed.RelatedVideoContent

@Composable
internal fun VideoItem(item: RelatedVideoContent,  onClick : () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(6.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The weight makes this inner row take all width left in the outer row, so long titles
        // ellipsize instead of pushing content off screen.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ThumbnailImage(item.item.GetThumbnail().GetSourceData(), item.item.GetObjectId().toString(), Modifier.size(50.dp, 50.dp))
            }

            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.GetTitle()!!,
                    color = QuabeVioTheme.colors.composeBottomBarColors.iconUnselectedColor,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2,
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.rg_videos_icon),
                        contentDescription = stringResource(R.string.rg_get_more),
                        modifier = Modifier
                            .size(24.dp),
                        tint = QuabeVioTheme.colors.otBlackOrWhite61,
                    )
                    Text(
                        text = OtString.formatDuration(item.GetLengthInMilliseconds()/1000).value!!,
                        color = QuabeVioTheme.colors.otTertiaryForeground,
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = true,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}

@Composable
private fun WebFragment(html: String) {
    val modifier = Modifier
        .fillMaxWidth()
        .height(40.dp)

    // Keying remember on html rebuilds the update lambda only when the markup changes, and
    // AndroidView runs update after creation and on recomposition.
    val update = remember(html) {
        { view: WebView ->
            view.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            // Null mime type and encoding leave both to the WebView defaults; the transparent
            // background lets the surrounding theme show through.
            view.loadData(html, null, null)
        }
    }

    AndroidView(
        factory = { context -> WebView(context) },
        modifier = modifier,
        update = update
    )
}

@DrawableRes
fun getEntityIcon(item: RCEntity): Int {
    // Type 1 picks the people icon and 2 the places icon; any other value, including unexpected
    // ones, falls back to the topics icon.
    return when (item.GetEntityType()) {
        1 -> R.drawable.rg_people_icon
        2 -> R.drawable.rg_places_icon
        else -> R.drawable.rg_topics_icon
    }
}

/**
 * Returns null only when no transformer is available; transform failures still yield text from the
 * untransformed markup.
 */
fun loadHtmlTextFragment(itemHtml: String, context: Context): Spanned? {
    val rawStyleXslt = TransformerSingleton.intance.getTransformer(context) ?: return null

    // The div gives fragments with several top-level elements a single root, as XML parsing
    // requires; every "epub:" substring is removed, even in text.
    val htmlTemplate = "<div>$itemHtml</div>".replace("epub:", "")  // remove the epub: references
    var htmlString = htmlTemplate
    try {

        val inputString = StringReader(htmlString)
        val resultStream = StringWriter()
        rawStyleXslt.transform(StreamSource(inputString), StreamResult(resultStream))
        htmlString = resultStream.toString()
    } catch (exp: TransformerException) {
        // On failure htmlString still holds the wrapped template, so parsing continues with the
        // untransformed markup.
        exp.printStackTrace()
    }

    // An empty transform result also falls back to the wrapped template rather than producing
    // blank text.
    if (htmlString.isNullOrEmpty()) htmlString = htmlTemplate


    htmlString =
        htmlString.replace("\n\n".toRegex(), "\n");  //Replace each \n\n with a single \n in order to eliminate blank lines
    val spannedString =
        HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_COMPACT, null, FragmentTagHandler(context))

    //Generate the string
    return SpannableStringBuilder(spannedString.trim())
}

fun Spanned.toAnnotatedString(): AnnotatedString {
    val builder = AnnotatedString.Builder()
    // The plain text goes in first, unchanged, so each span's start and end offsets index the same
    // characters in the builder.
    builder.append(this.toString())
    // Only bold, italic and bold-italic style spans, underline spans and foreground colour spans
    // are converted; any other span, or a normal-weight style span, adds no style.
    getSpans(0, length, Any::class.java).forEach { span ->
        val start = getSpanStart(span)
        val end = getSpanEnd(span)

        when (span) {
            is StyleSpan -> when(span.style) {
                Typeface.BOLD -> builder.addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                Typeface.ITALIC -> builder.addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                Typeface.BOLD_ITALIC -> builder.addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
            }
            is UnderlineSpan -> builder.addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            is ForegroundColorSpan -> builder.addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
            else -> {}
        }
    }
    return builder.toAnnotatedString()
}
