/*
 * Renders a 100dp subscription banner whose colors and texts all come from a
 * ResourceGuideLocation. ResourceGuideSubscriptionAd reads the current reading mode and uses it to
 * pick the dark or light variant of every color. Each missing color falls back to the theme's
 * otTransparent color. The card stacks a text row (header, subtext and a Hide link) above
 * BackgroundSplatter, which layers two tinted drawables and puts ExpandStudyCenterButton in its
 * upper right. A click on the card calls onOk, and the Hide text calls onCancel.
 */
package quabevio.melvovio.fragments.library.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.Body
import quabevio.melvovio.fragments.subscriptions.data.Heading
import quabevio.melvovio.fragments.subscriptions.data.ResourceGuideLocation
import quabevio.melvovio.fragments.subscriptions.views.getAnnotatedStringWithTextDecorations
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

/**
 * Fills the lower part of the card with topBgColor and draws two stretched, tinted drawables over
 * it. Box children are drawn in order, so the bottom paint and the button sit above the mid paint.
 * isDark is only passed on to the button, which uses it to pick its label color.
 */
@Composable
private fun BackgroundSplatter(
    topBgColor: Color,
    midColor: Color,
    lowerColor: Color,
    actionText: Body?,
    plusButtonColor: Color,
    plusTextColor: Color,
    isDark: Boolean,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(0.dp),
        color = topBgColor
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.BottomStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                contentAlignment = Alignment.BottomStart
            ) {
                // FillBounds stretches the drawable to the box and ignores its aspect ratio, so
                // its shape follows the card width. The tint replaces the drawable's own colors
                // with midColor, taking mid paint anywhere from 0 to 80 percent of the height,
                // anchored at the bottom-left.
                Image(
                    painter = painterResource(id = R.drawable.ic_resource_guid_mid_paint),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.8f),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(midColor)
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                contentAlignment = Alignment.BottomEnd
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_resource_guide_sub_ad_bottom_paint),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(lowerColor)
                )

                // The enclosing BottomEnd alignment pins this 80 percent column to the bottom. Its
                // top edge, and so the button, therefore sits 20 percent below the top of the
                // splatter, on the right because of Alignment.End.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.8f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    ExpandStudyCenterButton(actionText, plusButtonColor, plusTextColor, isDark)
                }
            }
        }
    }
}

/**
 * Lays out an optional one-line action label followed by a "+" pill. When actionText is null, only
 * the spacer and the pill are drawn.
 */
@Composable
private fun ExpandStudyCenterButton(
    actionText: Body?, plusBgColor: Color, plusTextColor:Color, isDark: Boolean
) {
    Row(
        modifier = Modifier
            .padding(end = 10.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (actionText != null) {
            // A null text becomes an empty string and null decorations become an empty list, so
            // the helper always gets non-null input.
            val annotatedString = getAnnotatedStringWithTextDecorations(
                actionText.text ?: "", actionText.textDecorations ?: listOf()
            )

            // The elvis applies to the result of the whole if, so a missing variant for the
            // current mode falls back to otTransparent. The other variant is not used as a
            // fallback.
            val color = if (isDark) {
                actionText.textDarkColor?.toColor()
            } else {
                actionText.textColor?.toColor()
            } ?: QuabeVioTheme.colors.otTransparent

            Text(
                text = annotatedString,
                color = color,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                maxLines = 1
            )
        }

        Spacer(Modifier.width(3.dp))
        // RoundedCornerShape(85) is given as a percent of the shape's shorter side, not in dp.
        Box(
            modifier = Modifier
                .background(color = plusBgColor, shape = RoundedCornerShape(85)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "+",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 1.dp),
                color = plusTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }
}

/**
 * Draws the heading on one line at 16sp, using the same dark or light color choice and transparent
 * fallback as the other texts.
 */
@Composable
private fun Header(heading: Heading, isDark:Boolean) {
    val annotatedString =
        getAnnotatedStringWithTextDecorations(heading.text ?: "", heading.textDecorations ?: listOf())

    val headerPaint = if (isDark) {
        heading.textDarkColor?.toColor()
    } else {
        heading.textColor?.toColor()
    } ?: QuabeVioTheme.colors.otTransparent

    Text(
        text = annotatedString,
        color = headerPaint,
        fontSize = 16.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        maxLines = 1
    )
}

/**
 * The label color is passed in; the banner passes lowerColor. The character offset that
 * ClickableText hands to onClick is ignored.
 */
@Composable
private fun HideButton(headerPaint: Color, onCancel: () -> Unit) {
    val annotatedText = buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                color = headerPaint,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        ) {
            append("Hide")
        }
    }

    // The end padding of 10dp keeps the label off the card's right edge, because the surrounding
    // row has only start padding.
    ClickableText(
        text = annotatedText,
        modifier = Modifier.padding(top = 2.dp, end = 10.dp),
        maxLines = 1,
        onClick = { onCancel() }
    )
}

/**
 * Public entry point. onOk runs on a click on the card and onCancel on a click on the Hide text.
 */
@Composable
fun ResourceGuideSubscriptionAd(
    rgLocation: ResourceGuideLocation, onCancel: () -> Unit, onOk: () -> Unit
) {
    // collectAsStateWithLifecycle recomposes the banner when the reading mode changes, and
    // collects only while the lifecycle is at least STARTED.
    val readingMode = ReadingModeUtils.getInstance()
        .readingMode
        .collectAsStateWithLifecycle()
        .value

    // Only NIGHT_THEME and BLACK_THEME count as dark; every other reading mode uses the light
    // color set.
    val isDark = readingMode == ReadingModeThemeEnum.NIGHT_THEME || readingMode == ReadingModeThemeEnum.BLACK_THEME

    // The five colors below follow one pattern. Example: in BLACK_THEME with topColorDark null,
    // topBgColor becomes otTransparent even if topColor is set.
    val topBgColor = if (isDark) {
        rgLocation.topColorDark?.toColor()
    } else {
        rgLocation.topColor?.toColor()
    } ?: QuabeVioTheme.colors.otTransparent

    val midColor = if (isDark) {
        rgLocation.midColorDark?.toColor()
    } else {
        rgLocation.midColor?.toColor()
    } ?: QuabeVioTheme.colors.otTransparent

    val lowerColor = if (isDark) {
        rgLocation.lowerColorDark?.toColor()
    } else {
        rgLocation.lowerColor?.toColor()
    } ?: QuabeVioTheme.colors.otTransparent

    val plusBgColor = if (isDark) {
        rgLocation.plusBgColorDark?.toColor()
    } else {
        rgLocation.plusBgColor?.toColor()
    } ?: QuabeVioTheme.colors.otTransparent

    val plusTextColor = if (isDark) {
        rgLocation.plusTextColorDark?.toColor()
    } else {
        rgLocation.plusTextColor?.toColor()
    } ?: QuabeVioTheme.colors.otTransparent

    // The fixed 100dp height bounds both the text block and the splatter. CardColors sets all four
    // slots to topBgColor, including the content color. Every Text here sets its own color
    // explicitly, so none of them inherits that content color.
    Card(
        modifier = Modifier
            .height(100.dp)
            .clickable {
                onOk()
            },
        shape = RoundedCornerShape(0.dp),
        colors = CardColors(
            containerColor= topBgColor,
            contentColor = topBgColor,
            disabledContainerColor = topBgColor,
            disabledContentColor = topBgColor
        )
    ) {
        // SpaceBetween puts the text block at the top and the splatter column below it.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.padding(start = 10.dp, top = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween pushes the text column to the left and the Hide link to the right
                // edge of the row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A null header skips the line entirely, so the subtext moves up.
                        rgLocation.header?.let { Header(it, isDark) }

                        // The subtext is drawn inline rather than through Header because it uses a
                        // smaller, lighter style: 13sp at W400 instead of 16sp.
                        rgLocation.subtext?.let {
                            val annotatedString = getAnnotatedStringWithTextDecorations(
                                it.text ?: "", it.textDecorations ?: listOf()
                            )

                            val color = if (isDark) {
                                it.textDarkColor?.toColor()
                            } else {
                                it.textColor?.toColor()
                            } ?: QuabeVioTheme.colors.otTransparent
                            Text(
                                text = annotatedString,
                                color = color,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                maxLines = 1,
                            )
                        }
                    }

                    // Hide reuses the lower paint color as its text color instead of a color from
                    // the heading.
                    HideButton(lowerColor, onCancel)
                }
            }

            // In a Column, fillMaxHeight takes only the height left after the text block. The
            // splatter therefore fills the rest of the 100dp card, and Arrangement.Bottom keeps it
            // against the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // The action text and the plus colors pass through BackgroundSplatter unchanged,
                // so that the button is drawn on top of the paint layers.
                BackgroundSplatter(
                    topBgColor, midColor, lowerColor, rgLocation.actionText, plusBgColor, plusTextColor, isDark
                )
            }
        }
    }
}
