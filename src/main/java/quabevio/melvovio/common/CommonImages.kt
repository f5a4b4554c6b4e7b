/*
 * Draws the app logo on a gradient panel. A Box sized to a 13:7 width-to-height ratio is filled
 * with the theme's logo gradient inside the caller's shape. The logo image is centered within it.
 */
package quabevio.melvovio.common

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun OTLogoImage(
    shape: Shape,
    modifier: Modifier = Modifier
) {
    // The background is applied after sizing, so the gradient covers the whole 13:7 area in the
    // given shape.
    Box(
        modifier = modifier.aspectRatio(13f / 7f)
            .fillMaxWidth()
            .background(
                brush = Brush.horizontalGradient(
                    QuabeVioTheme.colors.otAppLogoGradientColors
                ),
                shape = shape
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // align(Center) overrides the Box's TopStart alignment, and the 10dp vertical padding
        // keeps the logo off the top and bottom edges; the null description marks it as
        // decorative.
        Image(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(
                    horizontal = 0.dp,
                    vertical = 10.dp
                ),
            painter = painterResource(QuabeVioTheme.icons.otAppLogo),
            contentDescription = null
        )
    }
}
