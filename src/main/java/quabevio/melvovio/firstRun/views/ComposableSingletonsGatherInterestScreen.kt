/*
 * Holds two fixed composable pieces for a screen: a back-arrow icon wrapped in a start-aligned
 * row, and a "continue" label. The label needs a RowScope receiver, so it can only run inside a
 * Row-based slot. Both read QuabeVioTheme when composed, so they follow the active theme.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Composable singletons for GatherInterestScreen
 */
object ComposableSingletonsGatherInterestScreen {
    // Back arrow icon
    internal val lambda1: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The size is 24.dp times the user's font scale, so at a scale of 1.3 the arrow is
            // 31.2dp. This keeps the icon in proportion with sp-sized text, which grows by the
            // same factor.
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otBackArrow),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(24.dp * LocalDensity.current.fontScale),
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        }
    }
    
    // "Continue" text
    internal val lambda2: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.first_run_continue),
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            lineHeight = 18.sp
        )
    }
}
