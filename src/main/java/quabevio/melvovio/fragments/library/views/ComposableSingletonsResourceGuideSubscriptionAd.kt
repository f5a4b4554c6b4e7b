/*
 * Provides a composable lambda that draws a white "+" at 14sp and weight 600 in the theme's
 * sourceSansPro family, padded 10dp sideways and 1dp vertically, for the resource guide
 * subscription ad.
 */
package quabevio.melvovio.fragments.library.views

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

/**
 * As a field of an object, the lambda is created once and shared by every caller.
 */
object ComposableSingletonsResourceGuideSubscriptionAdKt {
    // "+" badge text shown on the resource guide subscription ad
    internal val plusBadge: @Composable () -> Unit = {
        Text(
            "+", modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 1.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
