/*
 * Renders a clickable subscription banner from a StoreHomeLocation. BannerSubscriptionAd reads the
 * current reading mode to pick dark or light color variants, resolves three layer colors and a
 * flavor-specific icon, and passes them to BackgroundSplatter. BackgroundSplatter stacks two
 * tinted splatter images under a row holding the icon and the subtitle with its arrow. When the
 * location has a title, a padded column holding Header is laid over the same card. Header and
 * HandDrawnArrowText both build decorated text with getAnnotatedStringWithTextDecorations and fall
 * back to the theme's transparent color when no color is set.
 */
package quabevio.melvovio.fragments.library.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.Body
import quabevio.melvovio.fragments.subscriptions.data.DefaultSubscriptionConstants
import quabevio.melvovio.fragments.subscriptions.data.Heading
import quabevio.melvovio.fragments.subscriptions.data.StoreHomeLocation
import quabevio.melvovio.fragments.subscriptions.views.getAnnotatedStringWithTextDecorations
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

@Composable
fun BannerSubscriptionAd(storeHome: StoreHomeLocation, onAdPress: () -> Unit) {
    // collectAsStateWithLifecycle subscribes to the reading-mode flow, so the banner recomposes
    // when the mode changes.
    val readingModeTheme = ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle().value
    // Only NIGHT_THEME and BLACK_THEME count as dark; any other mode uses the light color fields.
    val isDark = readingModeTheme == ReadingModeThemeEnum.NIGHT_THEME || readingModeTheme == ReadingModeThemeEnum.BLACK_THEME

    // Each color picks the dark or light field, converts it with toColor and falls back to
    // otTransparent when that field is null. There is no cross-fallback: in NIGHT_THEME with
    // topColorDark null, the card is transparent even if topColor is set.
    val topBgColor: Color = (if (isDark) storeHome.topColorDark else storeHome.topColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    val midColor: Color = (if (isDark) storeHome.midColorDark else storeHome.midColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    val lowerColor: Color = (if (isDark) storeHome.lowerColorDark else storeHome.lowerColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    // The icon id may be null, in which case BackgroundSplatter draws no icon.
    val studyPackIcon = DefaultSubscriptionConstants.getStudyPackIconForFlavor(storeHome.flavor)

    // The whole card is the click target, and the zero corner radius keeps it rectangular.
    Card(
        modifier = Modifier.clickable(onClick = onAdPress),
        shape = RoundedCornerShape(0.dp),
        backgroundColor = topBgColor
    ) {
        // Material Card places its children in a Box, so the title column below is drawn on top of
        // this background column.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            BackgroundSplatter(studyPackIcon = studyPackIcon, topBgColor = topBgColor, midColor = midColor, lowerColor = lowerColor, subtitle = storeHome.subtitle, isDark = isDark)
        }
        // Without a title, only the background, icon and subtitle are shown.
        if (storeHome.title != null) {
            // IntrinsicSize.Max makes the column as wide as its content's maximum intrinsic width,
            // so the header is not squeezed to its minimum width.
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .height(IntrinsicSize.Min)
                    .padding(10.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            )
            {
                Column(
                    modifier = Modifier
                        .padding(start = 53.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ){
                        // title is smart-cast to non-null here by the check above.
                        Header(storeHome.title, isDark)
                    }
                }
            }
        }
    }
}

@Composable
private fun BackgroundSplatter(studyPackIcon: Int?, topBgColor: Color, midColor: Color, lowerColor: Color, subtitle: Body?, isDark: Boolean) {
    Surface(
        modifier = Modifier.padding(0.dp),
        color = topBgColor,
        )  {
        // The children of this Box overlap in order, so the mid splatter is drawn first, the
        // bottom splatter over it, and the icon and text row on top.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart) {
                // FillBounds stretches the drawable to the full width and 70% of the available
                // height, ignoring its aspect ratio. The drawable is tinted with midColor.
                Image(painter = (painterResource(id = R.drawable.ic_banner_sub_ad_mid_paint_splatter)),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.70f),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(midColor))
            }
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomEnd) {
                // This layer is anchored to the bottom end rather than the bottom start, takes 68%
                // of the height and is tinted with lowerColor.
                Image(painter = (painterResource(id = R.drawable.ic_banner_sub_ad_bottom_paint_splatter)),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.68f),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(lowerColor))
            }
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ){
                    if (studyPackIcon != null) {
                        // Color.Unspecified leaves the drawable's own colors untinted.
                        Icon(painter = (painterResource(id = studyPackIcon)),
                            contentDescription = null,
                            modifier = Modifier
                                .size(60.dp)
                                .align(alignment = Alignment.CenterVertically),
                            tint = Color.Unspecified
                        )
                    }
                    // The column fills 89% of the row height and bottom-aligns its content, so the
                    // subtitle sits low in the banner with a 15dp gap before the end edge.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight(0.89f)
                            .fillMaxWidth()
                            .padding(end = 15.dp),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        HandDrawnArrowText(subtitle, isDark)
                    }
                }
            }
        }
    }
}

@Composable
private fun Header(heading: Heading, isDark: Boolean) {
    // A null text becomes an empty string and null decorations become an empty list, so Header
    // always renders, possibly as empty text.
    val annotatedString = getAnnotatedStringWithTextDecorations(heading.text ?: "", heading.textDecorations ?: listOf())
    // The same dark or light selection with transparent fallback as the banner colors.
    val textColor: Color = (if (isDark) heading.textDarkColor else heading.textColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
    Text(
        text = annotatedString,
        color = textColor,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
    )
}

@Composable
private fun HandDrawnArrowText(subtitle: Body?, isDark: Boolean) {
    // Min intrinsic height sizes the row to the text, and the arrow's fillMaxHeight then matches
    // that text height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {

        // The color is resolved before the null check because the arrow below uses it too. With a
        // null subtitle, the arrow is tinted otTransparent.
        val color: Color = (if (isDark) subtitle?.textDarkColor else subtitle?.textColor)?.toColor() ?: QuabeVioTheme.colors.otTransparent
        if (subtitle != null) {
            val annotatedString = getAnnotatedStringWithTextDecorations(subtitle.text ?: "", subtitle.textDecorations ?: listOf())
            // maxLines limits the subtitle to a single line.
            Text(
                text = annotatedString,
                modifier = Modifier
                    .height(IntrinsicSize.Max)
                    .absolutePadding(right = 2.dp),
                color = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                maxLines = 1,
            )
        }

        // The arrow is drawn whether or not a subtitle exists and is tinted with the subtitle's
        // color.
        Icon(painter = (painterResource(id = R.drawable.ic_subscription_ad_arrow_hand_drawn)),
            contentDescription = null,
            modifier = Modifier
                .fillMaxHeight(),
            tint = color)
    }
}
