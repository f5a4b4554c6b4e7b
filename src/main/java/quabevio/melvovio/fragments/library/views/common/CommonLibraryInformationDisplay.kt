/*
 * Compose building blocks for library screens: rows that pair a caller-supplied image slot with
 * text, optionally with a right-hand text action or a progress bar, plus full-screen message
 * placeholders. Each row places the image in a box, then a 12dp spacer, then a column of text,
 * with both vertically centered on each other. Header text goes through
 * InformationDisplayHeaderText, which either draws plain text or hands off to
 * InformationDisplayBadgedText to put an inline icon in front. None of these composables hold
 * state; taps are only forwarded to the caller's onClick lambdas, and all fonts and colors are
 * read from QuabeVioTheme at composition.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * Draws text with the theme's badge icon inline at its start, laid out as part of the same text
 * run so it wraps and aligns with the words. The 9sp square placeholder is sized in sp, so the
 * icon scales with the user's font size, and TextCenter centers it on the line. The id passed to
 * appendInlineContent must match the key in the inlineContent map so that Text can find the icon
 * for that slot.
 */
@Composable
fun InformationDisplayBadgedText(
    text: String,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    textColor: Color,
    iconColor: Color,
    fontFamily: FontFamily,
    fontStyle: FontStyle,
    overflow: TextOverflow,
    iconModifier: Modifier = Modifier
) {
    // Badge icon rendered inline in front of the text
    val inlineContent = mapOf(
        "inlineContent" to InlineTextContent(
            placeholder = Placeholder(
                width = 9.sp,
                height = 9.sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
            ),
            children = {
                Icon(
                    painter = painterResource(QuabeVioTheme.icons.otBadge),
                    contentDescription = "",
                    modifier = iconModifier,
                    tint = iconColor
                )
            }
        )
    )
    // Result is the inline slot, one space, then the caller's text; for "Downloads" the line reads
    // as icon, space, "Downloads".
    val annotatedString = buildAnnotatedString {
        appendInlineContent("inlineContent", "[icon]")
        append(" ")
        append(text)
    }
    // No maxLines is set, so the text wraps freely and overflow only applies if the parent
    // constrains height.
    Text(
        text = annotatedString,
        color = textColor,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        overflow = overflow,
        inlineContent = inlineContent
    )
}

/**
 * Both branches use 18sp, W600, the same font family and the same text color, so switching badged
 * on or off adds only the red icon and does not change the type style.
 */
@Composable
fun InformationDisplayHeaderText(headerText: String, badged: Boolean = false) {
    // The badged branch sets overflow to Visible. The plain branch leaves Text's default overflow.
    if (badged){
        InformationDisplayBadgedText(
            text = headerText,
            fontSize = 18.sp,
            fontWeight = FontWeight.W600,
            textColor = QuabeVioTheme.colors.otBlackOrWhite,
            iconColor = MelvoVioCustomColors.OT_RED_2,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontStyle = FontStyle.Normal,
            overflow = TextOverflow.Visible
        )

    } else {
        Text(
            text = headerText,
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 18.sp,
            fontWeight = FontWeight.W600,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}

/**
 * Secondary line under a header: 15sp regular weight in the B3 color variant, so it reads lighter
 * than the 18sp semibold header.
 */
@Composable
fun InformationDisplaySubText(subText: String) {
    Text(
        text = subText,
        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
        fontSize = 15.sp,
        fontWeight = FontWeight.W400,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

/**
 * Empty-state message. The box fills the screen, and the text is pushed 100dp down from the top
 * with 16dp side margins. Because the text fills the width and is center-aligned, the message sits
 * centered horizontally near the top, not in the middle of the screen.
 */
@Composable
fun LibrarySimpleFillScreenWithMessageText(message: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 100.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = message,
            color = QuabeVioTheme.colors.otBlackOrWhite8A,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Two-line empty state, an 18sp message over a 15sp subtext, with no horizontal padding, unlike
 * the single-line version.
 */
@Composable
fun LibrarySimpleFillScreenWithMessageTextAndSubtext(message: String, subtext: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 100.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Alignment.Start has no visible effect here because each Text fills the width and centers
        // its own lines.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = message,
                color = QuabeVioTheme.colors.otBlackOrWhite8A,
                fontSize = 18.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = subtext,
                color = QuabeVioTheme.colors.otBlackOrWhite8A,
                fontSize = 15.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Image-and-text row where the whole row is the tap target. The default onClick does nothing, but
 * clickable is still applied, so the row still takes taps and focus.
 */
@Composable
fun SimpleInformationDisplay(
    headerText: String,
    subText: String,
    image: @Composable () -> Unit = {},
    badged: Boolean = false,
    padding: PaddingValues = PaddingValues(0.dp),
    onClick: () -> Unit = {}
) {

    // Padding comes before clickable, so the padded margin is outside the clickable area.
    Row(
        modifier = Modifier
            .padding(padding)
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The row's Top alignment is overridden per child by CenterVertically, so a tall image and
        // a short text column are centered against each other.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            image()
        }
        // Fixed 12dp gap between image and text, the same in every row variant here.
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The badged flag is passed straight through to the header.
            InformationDisplayHeaderText(headerText, badged)

            InformationDisplaySubText(subText)

        }
    }
}


/**
 * Image-and-text row with a text action at the end. Only the action text is clickable, not the
 * whole row as in SimpleInformationDisplay.
 */
@Composable
fun SimpleInformationDisplayWithActionButton(
    headerText: String,
    subText: String,
    image: @Composable () -> Unit = {},
    buttonText: String,
    buttonTextColor: Color,
    onClick: () -> Unit = {},
    badged: Boolean = false,
    padding: PaddingValues = PaddingValues(0.dp)
) {

    // The row fills the width so the 3:1 weights below have a bounded width to split.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(padding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        // The content side takes three quarters of the row. For a 400dp row with no padding, this
        // gets 300dp and the action side gets 100dp.
        Row(
            modifier = Modifier
                .weight(3f)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                image()
            }
            Spacer(Modifier.width(12.dp))
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                InformationDisplayHeaderText(headerText, badged)

                InformationDisplaySubText(subText)

            }
        }
        // The action side takes the remaining quarter, and Arrangement.End pushes the action text
        // to its right edge.
        Row(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Vertical padding is applied before clickable, so the 4dp above and below lies
            // outside the tap area. textAlign Right only matters when the label wraps onto more
            // than one line inside its quarter.
            Text(
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .clickable { onClick() }
                    .align(Alignment.CenterVertically),

                text = buttonText,
                color = buttonTextColor,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Right
            )
        }
    }
}

/**
 * Image row with a non-badged header over a progress bar and no subtext. It has no onClick, so it
 * cannot be tapped.
 */
@Composable
fun SimpleInformationDisplayWithProgressBar(
    headerText: String,
    image: @Composable () -> Unit = {},
    progress: Float,
    padding: PaddingValues = PaddingValues(0.dp),
    maxProgressBarWidth: Dp = 295.dp,
) {

    Row(
        modifier = Modifier
            .padding(padding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            image()
        }
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            InformationDisplayHeaderText(headerText)

            // progress is passed unchanged to LinearProgressIndicator, which fills that fraction
            // of the bar.
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .widthIn(max = maxProgressBarWidth)
                    .fillMaxWidth(),
                color = QuabeVioTheme.colors.otWhiteOrBlack,
                backgroundColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            )
        }
    }

}


/**
 * Same 3:1 layout and action text as SimpleInformationDisplayWithActionButton, but it draws its
 * own smaller texts instead of the shared header and subtext helpers, and it has no badge option.
 */
@Composable
fun SimpleLibraryItemListDisplayWithActionButton(
    headerText: String,
    subText: String,
    image: @Composable () -> Unit = {},
    buttonText: String,
    buttonTextColor: Color,
    onClick: () -> Unit = {},
    padding: PaddingValues = PaddingValues(0.dp)
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(padding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        Row(
            modifier = Modifier
                .weight(3f)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                image()
            }
            Spacer(Modifier.width(12.dp))
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 14sp header is limited to two lines and cut with an ellipsis, so long titles
                // cannot make the row taller than two lines of header.
                Text(
                    text = headerText,
                    color = QuabeVioTheme.colors.otBlackOrWhite,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // The 13sp subtext is held to one ellipsized line within the three-quarter content
                // width.
                Text(
                    text = subText,
                    color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Same tap-target rule as the other action row: the 4dp vertical padding is outside
            // the clickable area, and only the label itself triggers onClick.
            Text(
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .clickable { onClick() }
                    .align(Alignment.CenterVertically),

                text = buttonText,
                color = buttonTextColor,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Right
            )

        }
    }
}
