/*
 * Renders feed text as Compose styled text. StyleRanges splits the content into segments, and each
 * segment takes one of two paths. Plain segments are appended with bold, italic, underline and
 * similar spans. Wavy-underline segments become inline placeholders that draw their text above an
 * underline icon. Each placeholder starts at 200 by 200 and is resized once the drawn content
 * reports its measured pixel size back through callbacks into remembered state, which recomposes
 * the caller. StyleContentString draws the result in a Text, while styleContentString returns the
 * AnnotatedString with an extra caller-supplied span over it.
 */
package quabevio.melvovio.fragments.subscriptions.views.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.repo.FeedTextContent
import quabevio.melvovio.fragments.subscriptions.repo.FeedTextDecorationType
import quabevio.melvovio.fragments.subscriptions.repo.FeedTextStyle
import quabevio.melvovio.fragments.subscriptions.repo.StyleRanges
import quabevio.melvovio.fragments.subscriptions.repo.WavyUnderlineStyle
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Builds the styled string and inline-content map in one pass, then draws them in a single Text so
 * the wavy placeholders flow inline with the surrounding text.
 */
@Composable
fun StyleContentString(
    textContent: FeedTextContent,
    fontSize: TextUnit,
    textColor: Color,
    defaultBodyTextColor: Color,
    defaultColorTheme: Color,
    modifier: Modifier = Modifier,
    useAltText: Boolean = false,
    lineSpacing: StyleLineSpacingEnum = StyleLineSpacingEnum.NO_SPACING
) {
    // scaledDensity includes the font scale, so dividing pixels by it gives sp values that
    // Placeholder converts back to the same pixel size.
    val scaledDensity = LocalContext.current.resources.displayMetrics.scaledDensity

    val inlineContent = HashMap<String, InlineTextContent>()
    // Segments are visited in the order getAllStyleData returns them, and the text is built in
    // that same order.
    val ranges = StyleRanges(textContent, useAltText)
    val styledText = buildAnnotatedString {
        ranges.getAllStyleData().forEach { subStyle ->
            if (subStyle is WavyUnderlineStyle) {
                // The segment's first index is the key that links this placeholder to its entry in
                // inlineContent, so two wavy segments with the same start would share one entry.
                appendInlineContent(subStyle.range.first.toString(), subStyle.text)

                // These remember calls run once per wavy segment, matched by call order, so each
                // segment keeps its own size only while the wavy segments keep the same count and
                // order between compositions.
                val width = remember { mutableStateOf(200f) }
                val height = remember { mutableStateOf(200f) }

                // Example: a reported width of 300 px at scaledDensity 2.0 stores 150f, which the
                // placeholder uses as 150.sp, or 300 px again.
                val updateWidth: (Int) -> Unit = remember(scaledDensity) {
                    { pixelWidth -> width.value = pixelWidth / scaledDensity }
                }
                val updateHeight: (Int) -> Unit = remember(scaledDensity) {
                    { pixelHeight -> height.value = pixelHeight / scaledDensity }
                }
                // Reading width.value and height.value here subscribes this composable to them, so
                // a size reported by WavyUnderline recomposes it with a resized placeholder.
                inlineContent[subStyle.range.first.toString()] =
                    subStyle.inlineWavyContent(
                        fontSize,
                        height.value,
                        width.value,
                        updateHeight,
                        updateWidth,
                        defaultBodyTextColor,
                        defaultColorTheme
                    )
            } else {
                append(subStyle.text)
                // Each pair's range ends one past the styled range, so range.last is passed as the
                // exclusive end index.
                getAllInlineSubStyles(subStyle).forEach { (range, style) ->
                    addStyle(style, range.first, range.last)
                }
            }
        }
    }

    // NO_SPACING leaves line height to the font's default, while any other value sets an explicit
    // line height from spSpacing.
    val lineHeightSettings = if (lineSpacing == StyleLineSpacingEnum.NO_SPACING)
        TextUnit.Unspecified else lineSpacing.spSpacing.sp

    Text(
        modifier = modifier,
        text = styledText,
        color = textColor,
        fontSize = fontSize,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        letterSpacing = 0.sp, // don't set letter spacing!
        lineHeight = lineHeightSettings,
        inlineContent = inlineContent
    )
}

/**
 * Draws the segment's styled text with an underline icon stacked below it, and reports the
 * column's pixel size so the enclosing placeholder can match it.
 */
@Composable
private fun WavyUnderline(
    style: WavyUnderlineStyle,
    fontSize: TextUnit,
    bodyTextColor: Color,
    itemsToRemainColored: Color,
    updateHeight: (Int) -> Unit = {},
    updateWidth: (Int) -> Unit = {}
) {
    val annotatedText = buildAnnotatedString {
        val mainText = style.text
        append(mainText)
        getAllInlineSubStyles(style).forEach { (range, subStyle) ->
            addStyle(subStyle, range.first, range.last)
        }
    }

    // Plain density is used rather than scaledDensity, because the measured width is turned into
    // dp for the icon, not into sp.
    val density = LocalContext.current.resources.displayMetrics.density
    // -1f marks that the text has not been laid out yet; onTextLayout replaces it with the width
    // in dp.
    val updatePixelWidth = remember { mutableStateOf(-1f) }
    Column(
        modifier = Modifier
            .onGloballyPositioned { layoutCoordinates ->
                // report the container's size to the callbacks once it is attached
                if (layoutCoordinates.isAttached) {
                    // Sizes are reported in raw pixels, and the callers convert them to sp before
                    // storing them.
                    updateHeight(layoutCoordinates.size.height)
                    updateWidth(layoutCoordinates.size.width)
                }
            }
    ) {
        Text(
            text = annotatedText,
            color = bodyTextColor,
            fontSize = fontSize,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp, // don't set letter spacing!
            onTextLayout = { textLayoutResult ->
                updatePixelWidth.value = textLayoutResult.size.width / density
            }
        )
        // The transparent icon still takes up space, so the first reported height already includes
        // the underline row.
        if (updatePixelWidth.value == -1f) {
            // draw the text without the underline at first so we can get the actual text width
            Icon(
                painter = painterResource(id = R.drawable.ic_subscription_ad_underline),
                contentDescription = null,
                tint = QuabeVioTheme.colors.otTransparent
            )
        } else if (updatePixelWidth.value > -1f) {
            // Example: text laid out 200 px wide at density 2.0 gives 100f, so the icon is 7 + 100
            // = 107 dp wide.
            Icon(
                painter = painterResource(id = R.drawable.ic_subscription_ad_underline),
                contentDescription = null,
                modifier = Modifier.width(7.dp /* padding */ + updatePixelWidth.value.dp),
                tint = itemsToRemainColored
            )
        }

    }
}

/**
 * Turns each decoration type's inclusive ranges into span styles, skipping any type with no entry
 * in styleRanges.
 */
private fun getAllInlineSubStyles(feedStyle: FeedTextStyle): Collection<Pair<IntRange, SpanStyle>> {
    val result = mutableListOf<Pair<IntRange, SpanStyle>>()
    feedStyle.styleRanges[FeedTextDecorationType.BOLD]?.forEach {
        // Adding 1 makes the end exclusive for addStyle. A bold range of 2..4 becomes 2..5, which
        // styles indices 2, 3 and 4.
        result.add(Pair(it.first..it.last + 1, SpanStyle(fontWeight = FontWeight.Bold)))
    }
    feedStyle.styleRanges[FeedTextDecorationType.ITALIC]?.forEach {
        result.add(Pair(it.first..it.last + 1, SpanStyle(fontStyle = FontStyle.Italic)))
    }
    feedStyle.styleRanges[FeedTextDecorationType.SEMIBOLD]?.forEach {
        result.add(Pair(it.first..it.last + 1, SpanStyle(fontWeight = FontWeight.SemiBold)))
    }
    feedStyle.styleRanges[FeedTextDecorationType.UNDERLINE]?.forEach {
        result.add(Pair(it.first..it.last + 1, SpanStyle(textDecoration = TextDecoration.Underline)))
    }
    feedStyle.styleRanges[FeedTextDecorationType.STRIKETHROUGH]?.forEach {
        result.add(Pair(it.first..it.last + 1, SpanStyle(textDecoration = TextDecoration.LineThrough)))
    }
    feedStyle.styleRanges[FeedTextDecorationType.SUBSCRIPT]?.forEach {
        result.add(Pair(it.first..it.last + 1, SpanStyle(baselineShift = BaselineShift.Subscript)))
    }
    feedStyle.styleRanges[FeedTextDecorationType.SUPERSCRIPT]?.forEach {
        result.add(Pair(it.first..it.last + 1, SpanStyle(baselineShift = BaselineShift.Superscript)))
    }
    return result
}

/**
 * Wraps this segment in an InlineTextContent whose placeholder uses the size passed in. Because
 * that size is read at call time, the placeholder only changes when the caller recomposes with new
 * values.
 */
private fun WavyUnderlineStyle.inlineWavyContent(
    fontSize: TextUnit,
    height: Float,
    width: Float,
    updateHeight: (Int) -> Unit,
    updateWidth: (Int) -> Unit,
    defaultBodyTextColor: Color,
    defaultColorTheme: Color,
): InlineTextContent {
    return InlineTextContent(
        placeholder = Placeholder(
            width = width.sp,
            height = height.sp,
            placeholderVerticalAlign = PlaceholderVerticalAlign.TextTop
        )
    ) {
        WavyUnderline(
            this,
            fontSize,
            defaultBodyTextColor,
            defaultColorTheme,
            updateHeight = updateHeight,
            updateWidth = updateWidth
        )
    }
}


/**
 * Follows the same segment pass as StyleContentString but returns the AnnotatedString instead of
 * drawing it. Wavy segments take their font size from spanStyle.
 */
@Composable
fun styleContentString(
    textContent: FeedTextContent,
    spanStyle: SpanStyle,
    defaultBodyTextColor: Color,
    defaultColorTheme: Color,
    useAltText: Boolean = false
): AnnotatedString {

    // The density, remembered state and callbacks below work the same way as in StyleContentString
    // and also depend on a stable order of wavy segments.
    val scaledDensity = LocalContext.current.resources.displayMetrics.scaledDensity

    val inlineContentMap = HashMap<String, InlineTextContent>()
    val ranges = StyleRanges(textContent, useAltText)
    val styledText = buildAnnotatedString {
        ranges.getAllStyleData().forEach { subStyle ->
            if (subStyle is WavyUnderlineStyle) {
                appendInlineContent(subStyle.range.first.toString(), subStyle.text)

                val width = remember { mutableStateOf(200f) }
                val height = remember { mutableStateOf(200f) }

                val updateWidth: (Int) -> Unit = remember(scaledDensity) {
                    { pixelWidth -> width.value = pixelWidth / scaledDensity }
                }
                val updateHeight: (Int) -> Unit = remember(scaledDensity) {
                    { pixelHeight -> height.value = pixelHeight / scaledDensity }
                }
                inlineContentMap[subStyle.range.first.toString()] =
                    subStyle.inlineWavyContent(
                        spanStyle.fontSize,
                        height.value,
                        width.value,
                        updateHeight,
                        updateWidth,
                        defaultBodyTextColor,
                        defaultColorTheme
                    )
            } else {
                append(subStyle.text)
                getAllInlineSubStyles(subStyle).forEach { (range, style) ->
                    addStyle(style, range.first, range.last)
                }
            }
        }

        // spanStyle is added after all segment styles and covers indices 0 to the length of
        // textContent.text.
        addStyle(
            spanStyle,
            0,
            textContent.text.length
        )
    }

    return styledText
}
