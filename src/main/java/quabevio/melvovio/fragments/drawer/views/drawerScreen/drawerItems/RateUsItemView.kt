/*
 * Draws the drawer's rate-us row, a 40dp clickable strip with a top divider. Its content is either
 * text with five overlapping stars or a compact variant with fitted text and an arrow icon. RateUs
 * picks the variant once from the computed drawer width. While the row is pressed, its background
 * and foreground colors animate to accent colors. The animated foreground color is passed down as
 * the tint and text color of whichever variant is shown.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.fragments.drawer.DrawerLayoutUtil
import quabevio.melvovio.themes.QuabeVioTheme

import unnamed.accentColor
import unnamed.foregroundForAccentColor
import unnamed.libraryBackgroundColor

@Composable
private fun FiveStarsIcon(textColor: Color) {
    // The +28dp row offset balances the last star's -28dp shift (4 × 7), so the visible group ends
    // near the row's right edge. The offsets move only drawing, so the row still measures five
    // icon widths.
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .offset(x = 28.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each star is shifted 7dp further left so they overlap
        for (i in 0..4) {
            // absoluteOffset ignores layout direction, so the stars overlap the same way in
            // right-to-left locales.
            Icon(
                painter = painterResource(id = QuabeVioTheme.icons.otRateUsStar),
                contentDescription = null,
                modifier = Modifier.absoluteOffset(x = (-i * 7).dp),
                tint = textColor
            )
        }
    }
}

@Composable
private fun LargerScreenSizes(textColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 18sp text with no width limit; the wide variant is only chosen when the drawer is
        // at least 475dp wide.
        Text(
            text = LocalContext.current.getString(R.string.main_menu_rating_request),
            color = textColor,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontStyle = FontStyle.Normal,
            textAlign = TextAlign.Left
        )
        // SpaceBetween pushes the star group to the far end of the row, opposite the label.
        FiveStarsIcon(textColor)
    }
}

@Composable
private fun SmallerScreenSizes(textColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // AutoSizeFontSizeToFitWidth gets the same 18sp starting size as the wide variant, but
        // with a light font weight.
        AutoSizeFontSizeToFitWidth(
            text = LocalContext.current.getString(R.string.main_menu_rating_request),
            fontSize = 18.sp,
            color = textColor,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontWeight = FontWeight.Light
        )
        // The arrow icon replaces the star group in the compact variant.
        Icon(
            painter = painterResource(id = QuabeVioTheme.icons.otUpRightArrowInSquare),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = textColor
        )
    }
}

@Composable
fun RateUs(onRateUsClick: () -> Unit) {
    // Narrow drawers get the compact layout
    val viewVariant = remember {
        // remember has no keys, so the variant is fixed for the composable's lifetime and a later
        // drawer width change does not switch it. For example, a 400dp drawer gives Small and a
        // 475dp drawer gives Large.
        if (DrawerLayoutUtil.calculateDrawerWidthInDP() < 475.0f)
            RateUsViewVariant.Small else RateUsViewVariant.Large
    }
    // The same source is passed to clickable below, so presses on the row drive isPressed and both
    // color animations.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // animateColorAsState fades between the two targets instead of switching at once whenever
    // isPressed flips.
    val backgroundColor by animateColorAsState(
        targetValue = if (isPressed) {
            accentColor(QuabeVioTheme)
        } else {
            libraryBackgroundColor(QuabeVioTheme)
        }, label = "bgcolor animation"
    )
    val foregroundColor by animateColorAsState(
        targetValue = if (isPressed) {
            foregroundForAccentColor(QuabeVioTheme)
        } else {
            QuabeVioTheme.colors.otThemedText
        }, label = "fgcolor animation"
    )
    // The 40dp height includes the divider, so the inner column gets what is left.
    Column(
        modifier = Modifier
            .height(40.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onRateUsClick)
            .background(color = backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = QuabeVioTheme.colors.otDrawerDivider
        )
        // The asymmetric padding (16dp left, 10dp right) is applied the same way in both layout
        // directions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .absolutePadding(left = 16.dp, top = 0.dp, right = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Both branches get the animated foreground color, so the text and icons stay readable
            // on the pressed accent background.
            when (viewVariant) {
                RateUsViewVariant.Small -> SmallerScreenSizes(foregroundColor)
                RateUsViewVariant.Large -> LargerScreenSizes(foregroundColor)
                else -> Unit
            }

        }
    }
}
