/*
 * Draws a 100 dp promotional banner that stacks a stretched background image under a row holding a
 * logo, a centered message with one underlined phrase, and a hide button. Tapping the banner calls
 * the caller's onAdClicked callback. The hide button instead logs an analytics event and then asks
 * the related-content query provider to hide the promo item. The composable keeps no state of its
 * own and reads its strings, colors, fonts and images from resources and the theme each time it
 * composes.
 */
package quabevio.melvovio.relatedcontent.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.analytics.AnalyticsParam
import core.otRelatedContent.config.RCUserQueryProvider

@Composable
fun RCVideoAd(onAdClicked: () -> Unit){
    val videoAdText = stringResource(R.string.video_tap_to_add_free)
    val videoAdTextSubString = stringResource(R.string.video_tap_to_add_free_substring)
    // indexOf returns -1 when the phrase is missing, so endUnderline then equals the phrase length
    // minus one, and only the guard below keeps that range from being used.
    val startUnderline = videoAdText.indexOf(videoAdTextSubString)
    val endUnderline = startUnderline + videoAdTextSubString.length
    val highlightedText = buildAnnotatedString {
        // This span gives every character weight W400, and span styles apply over the W600 set in
        // myStyle.
        withStyle(style = SpanStyle(fontWeight = FontWeight.W400)) {
            append(videoAdText)
        }
        // For a 20-character message with a 4-character phrase found at index 10, the underline
        // covers 10 to 14. If the phrase is missing, start is -1 and the text shows with no
        // underline.
        if (startUnderline > -1 && endUnderline <= videoAdText.length) {
            addStyle(
                style = SpanStyle(textDecoration = TextDecoration.Underline),
                start = startUnderline, end = endUnderline
            )
        }
    }
    // The shadow uses the same color as the banner background, offset 1 by 2 pixels with a 2-pixel
    // blur.
    val textShadow = Shadow(
        color = QuabeVioTheme.colors.otMainBackground,
        offset = Offset(x = 1f, y = 2f),
        blurRadius = 2f
    )

    val myStyle = TextStyle(
        fontSize = 17.sp,
        fontWeight = FontWeight.W600,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        shadow = textShadow
    )

    // Box draws its children in order, so the background image comes first and sits behind the
    // row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .background(QuabeVioTheme.colors.otMainBackground)
            .clickable(
                onClick = onAdClicked
            ),
        contentAlignment = Alignment.TopStart // Align stacked content to the top-start
    ) {
        // FillBounds stretches the image to the exact box size, so its aspect ratio is not kept.
        Image(
            painter = painterResource(id = QuabeVioTheme.icons.bibleProjectRgBgImage),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Padding is only on the start side, so the hide button's column reaches the right edge of
        // the banner.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column (
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Image(
                    painter = painterResource(id = QuabeVioTheme.icons.bibleProjectLogoRg),
                    contentDescription = null,
                    modifier = Modifier.height(70.dp),
                )
            }
            // With weight 1f, this column takes all width left after the logo and button columns.
            // SpaceBetween therefore has no spare space to spread.
            Column (
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                // An explicit fontSize argument takes precedence over the style's 17 sp, so the
                // text renders at 16 sp. The shadow and font family still come from myStyle.
                Text(
                    text = highlightedText,
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center,
                    style = myStyle,
                )
            }
            Column (
                modifier = Modifier.align(Alignment.Top), // Pushes this Column to the top of the row
                verticalArrangement = Arrangement.Top, // Arrange children from the top
                horizontalAlignment = Alignment.End // Align children to the end (right)
            ){
                // This handler logs the event before requesting the hide, and it does not call
                // onAdClicked.
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.library_hide),
                    textColor = QuabeVioTheme.colors.otAccentColor,
                    onButtonClick = {
                        AnalyticsDelegate.logEvent(
                            eventContext = "video_player",
                            eventName = "video_player_rg_promo_hide_clicked",
                            params = *arrayOf(
                                AnalyticsParam("source", "resource_guide")
                            )
                        )
                        RCUserQueryProvider.Instance().HideBibleProjectPromoItem()
                    },
                    textDecoration = TextDecoration.Underline,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
