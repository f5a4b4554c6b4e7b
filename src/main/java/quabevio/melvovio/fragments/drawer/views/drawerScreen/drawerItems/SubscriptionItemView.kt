/*
 * Renders one clickable drawer entry from a MainMenuLocation: a divider, a header row with a fixed
 * icon, an optional title and an arrow, then an indented block with an optional image and body
 * text, and finally a paint icon at the trailing edge. The reading mode is collected as
 * lifecycle-aware state, and the dark flag derived from it selects the dark or light colour field
 * for the background, icons, paint and text. Any colour field left null falls back to the theme's
 * otTransparent. TitleText and ContentText both build an annotated string through
 * getAnnotatedStringWithTextDecorations and differ only in size and line limits.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.subscriptions.data.Body
import quabevio.melvovio.fragments.subscriptions.data.Heading
import quabevio.melvovio.fragments.subscriptions.data.MainMenuLocation
import quabevio.melvovio.fragments.subscriptions.views.getAnnotatedStringWithTextDecorations
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

@Composable
fun SubscriptionItemView(
    mainMenu: MainMenuLocation,
    studyPackIcon: Int?,
    onDrawerClicked: () -> Unit,
) {

    val colors = QuabeVioTheme.colors
    val icons = QuabeVioTheme.icons

    // Collecting as state makes the item recompose when the reading mode changes, so its colours
    // follow a theme switch without the caller passing the mode in.
    val readingMode = ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle()
    // Only NIGHT_THEME and BLACK_THEME count as dark; every other mode uses the light colour
    // fields.
    val isDark = (readingMode.value == ReadingModeThemeEnum.NIGHT_THEME
            || readingMode.value == ReadingModeThemeEnum.BLACK_THEME)
    // Both header icons share this tint, so a null colour in the chosen field leaves both of them
    // transparent rather than failing.
    val iconColor = (if (isDark) mainMenu.iconColorDark else mainMenu.iconColor)?.toColor()
        ?: colors.otTransparent
    // The whole column, including the dividers and the paint icon, forms one click target that
    // calls onDrawerClicked.
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(
            color = (if (isDark) mainMenu.bgColorDark else mainMenu.bgColor)?.toColor()
                ?: colors.otTransparent
        )
        .clickable(onClick = onDrawerClicked),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        OTHorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 5.dp),
            color = colors.otDrawerDivider
        )
        Row(
            modifier = Modifier
                .absolutePadding(left = 16.dp, right = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(id = icons.otSpeedometerIcon),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = iconColor
            )
            Spacer(Modifier.width(16.dp))
            // With a null title nothing takes the weighted space, so the arrow sits directly after
            // the spacer instead of at the row end.
            mainMenu.title?.let {
                TitleText(
                    heading = it,
                    isDark = isDark,
                    modifier = Modifier.weight(1f)
                )
            }
            Icon(
                painter = painterResource(id = icons.otArrowHandDrawnToRightIcon),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = iconColor
            )
        }
        Column(
            modifier = Modifier
                .absolutePadding(left = 52.dp, right = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OTHorizontalDivider(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .fillMaxWidth(),
                color = colors.otDrawerDivider
            )
            Row(
                modifier = Modifier
                    .absolutePadding(right = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When studyPackIcon is null only the image is skipped, and the 10dp spacer still
                // comes before the body.
                studyPackIcon?.let {
                    Image(
                        painter = painterResource(id = it),
                        contentDescription = null,
                        modifier = Modifier.size(70.dp)
                    )
                }
                Spacer(Modifier.width(10.dp))
                mainMenu.body?.let {
                    ContentText(body = it, isDark = isDark)
                }
            }
        }
        val midSplatterIconColor = if (isDark) {
            mainMenu.paintColorDark?.toColor() ?: colors.otTransparent
        } else {
            mainMenu.paintColor?.toColor() ?: colors.otTransparent
        }
        // align(Alignment.End) comes from the column scope and moves only this icon to the
        // trailing edge, while the other children stay at Start.
        Icon(
            painter = painterResource(id = icons.otMenuMidSplatterPaint),
            contentDescription = null,
            modifier = Modifier.align(Alignment.End),
            tint = midSplatterIconColor
        )
    }
}

@Composable
private fun TitleText(
    heading: Heading,
    isDark: Boolean,
    modifier: Modifier,
) {

    val typography = QuabeVioTheme.typography
    // A null text or decoration list is replaced by an empty string or an empty list, so a partly
    // filled heading still renders.
    val headingText = getAnnotatedStringWithTextDecorations(
        heading.text ?: "",
        heading.textDecorations ?: emptyList()
    )
    Text(
        text = headingText,
        modifier = modifier,
        color = if (isDark) {
            heading.textDarkColor?.toColor() ?: QuabeVioTheme.colors.otTransparent
        } else {
            heading.textColor?.toColor() ?: QuabeVioTheme.colors.otTransparent
        },
        fontSize = 18.sp,
        fontFamily = typography.sourceSansPro,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
private fun ContentText(body: Body, isDark: Boolean) {
    val typography = QuabeVioTheme.typography
    // The body goes through the same annotated-string helper as the title, with the same null
    // fallbacks.
    val headingText = getAnnotatedStringWithTextDecorations(
        body.text ?: "",
        body.textDecorations ?: emptyList()
    )
    Text(
        text = headingText,
        color = if (isDark) {
            body.textDarkColor?.toColor() ?: QuabeVioTheme.colors.otTransparent
        } else {
            body.textColor?.toColor() ?: QuabeVioTheme.colors.otTransparent
        },
        fontSize = 14.sp,
        fontFamily = typography.sourceSansPro
    )
}
