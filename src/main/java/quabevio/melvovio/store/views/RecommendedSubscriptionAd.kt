/*
 * Renders a full-size promotional card for a recommended subscription, styled entirely from the
 * fields of a RecommendedLocation. RecommendedSubscriptionAd reads the reading mode once and turns
 * it into an isDark flag. It passes that flag down so the header, subtitle, tinted paint images
 * and button each pick their dark or light colour. When the chosen colour field is null, or its
 * conversion gives null, the theme's otTransparent colour is used instead. The title and subtitle
 * sit at the top, and BackgroundSplatter at the bottom layers two tinted drawables behind the
 * button, whose click calls onPress.
 */
package quabevio.melvovio.store.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.Heading
import quabevio.melvovio.fragments.subscriptions.data.RecommendedLocation
import quabevio.melvovio.fragments.subscriptions.views.getAnnotatedStringWithTextDecorations
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

@Composable
fun RecommendedSubscriptionAd(location: RecommendedLocation, onPress:() -> Unit){
    // collectAsStateWithLifecycle subscribes to the reading-mode flow, so switching mode
    // recomposes the card and recomputes every colour below.
    val readingModel = ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle()
    // Only NIGHT_THEME and BLACK_THEME count as dark; every other mode uses the light colour
    // fields.
    val isDark = readingModel.value == ReadingModeThemeEnum.NIGHT_THEME || readingModel.value == ReadingModeThemeEnum.BLACK_THEME
    val topColor = (if (isDark) location.topColorDark else location.topColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent

    // All four card slots get the same top colour, so the background looks identical whether or
    // not the card is enabled; the texts inside set their own colours anyway.
    val cardColors = CardColors(
        containerColor = topColor,
        contentColor =  topColor,
        disabledContainerColor =  topColor,
        disabledContentColor =  topColor)

    // A zero corner radius with full width and height makes the card fill its parent edge to edge.
    Card(
        shape = RoundedCornerShape(0.dp),
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(),
        colors = cardColors
    ) {
        // SpaceBetween pins the text block to the top and the splatter block to the bottom,
        // leaving any spare height between them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start){
            Column(
                modifier = Modifier
                    .padding(start = 15.dp, top = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // Without a title no header is drawn, and the subtitle moves up under the top
                // padding.
                location.title?.let { header ->
                    Header(header, isDark)
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    // A subtitle whose text is null still produces a Text with an empty string.
                    location.subtitle?.let { subtitle ->
                        val color = (if (isDark) subtitle.textDarkColor else subtitle.textColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
                        val decorations = subtitle.textDecorations ?: emptyList()
                        Text(
                            text = getAnnotatedStringWithTextDecorations(subtitle.text ?: "", decorations),
                            color = color,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ){
                BackgroundSplatter(location,isDark, onPress = onPress)
            }
        }
    }
}

/**
 * Draws the lower part of the card: two drawables tinted with the mid and lower colours, with the
 * button laid over the lower one, all colours resolved with the same dark/light choice and
 * transparent fallback.
 */
@Composable
private fun BackgroundSplatter(location: RecommendedLocation, isDark: Boolean, onPress:() -> Unit){
    val midColor = (if (isDark) location.midColorDark else location.midColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    val lowerColor = (if (isDark) location.lowerColorDark else location.lowerColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    
    val buttonTextColor = (if (isDark) location.buttonTextColorDark else location.buttonTextColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    val buttonBackgroundColor = (if (isDark) location.buttonBackgroundColorDark else location.buttonBackgroundColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent

    // Box children draw in order, so the mid paint lies underneath the lower paint, and the button
    // is drawn on top of both.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart){
        Box(contentAlignment = Alignment.BottomStart){
            // fillMaxWidth(0.70f) limits the mid paint to 70% of the card width, anchored at the
            // bottom-start corner.
            Image(
                painter = painterResource(id = R.drawable.ic_recommended_sub_ad_mid_paint),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.70f),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(midColor)
            )
        }
        Box(contentAlignment = Alignment.CenterEnd) {
            // scale(1.1f) enlarges the drawing by 10% around its centre without changing its
            // measured size, so the paint spills slightly past the box edges while CenterEnd keeps
            // the button row vertically centred on it.
            Image(
                painter = painterResource(id = R.drawable.ic_recommended_sub_ad_bottom_paint),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .scale(1.1f),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(lowerColor)
            )
            // Start padding is 94 + 24 + 24 = 142 dp and end padding 20 dp, so on a 400 dp wide
            // card the button gets 400 − 142 − 20 = 238 dp, which it fills up to its 352 dp cap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 94.dp + 24.dp + 24.dp)
                    .padding(end = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null buttonText becomes an empty string, so the button still appears, just
                // without a label.
                StartTodayButton(
                    buttonText = location.buttonText ?: "",
                    buttonTextColor = buttonTextColor,
                    buttonColor = buttonBackgroundColor,
                    onPress = onPress,
                    modifier = Modifier
                        .widthIn(max = 352.dp)
                        .fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Only containerColor comes from the caller; the other button colours keep the Material3 defaults,
 * and each click calls onPress with no arguments.
 */
@Composable
private fun StartTodayButton(buttonText:String,
                             buttonTextColor: Color,
                             buttonColor: Color,
                             onPress: () -> Unit,
                             modifier: Modifier = Modifier){
    Button(
        onClick = { onPress() },
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
    ) {
        // maxLines = 1 keeps the label on one line, so longer text is cut at the button width
        // instead of making the button taller.
        Text(
            text = buttonText,
            color = buttonTextColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W400,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            letterSpacing = 0.sp,
            maxLines = 1
        )
    }
}

/**
 * Shows the title at 24 sp on a single line, coloured by isDark with the transparent fallback; a
 * null text becomes an empty string and null decorations an empty list.
 */
@Composable
private fun Header(heading: Heading, isDark: Boolean){
    val color = (if (isDark) heading.textDarkColor else heading.textColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    val decorations = heading.textDecorations ?: emptyList()
    Text(
        text = getAnnotatedStringWithTextDecorations(heading.text ?: "", decorations),
        color = color,
        fontSize = 24.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        maxLines = 1
    )
}
