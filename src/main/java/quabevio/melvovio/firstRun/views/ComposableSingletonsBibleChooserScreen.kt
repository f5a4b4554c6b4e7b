/*
 * Holds fixed composable content as lambda values stored once on an object, for a chooser screen
 * to place in its grid: a full-width section header, two identical invisible placeholder items, a
 * centred header row and a tinted check icon. The first four need a LazyGridItemScope receiver,
 * which a lazy grid supplies to its item content. The check icon has no receiver, so it fits any
 * plain composable slot. Colours and fonts are read from QuabeVioTheme when each lambda composes,
 * so they follow whichever theme is active at the call site.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * Composable singletons for BibleChooserScreen
 */
object ComposableSingletonsBibleChooserScreen {
    // Category header
    internal val lambda1: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            text = "Bibles Available for Purchase",
            modifier = Modifier
                .fillMaxWidth()
                .background(color = QuabeVioTheme.colors.otTertiaryBackground)
                .padding(top = 10.dp, bottom = 10.dp),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 18.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
    
    // Invisible placeholder items
    internal val lambda2: @Composable LazyGridItemScope.() -> Unit = {
        InvisibleBibleItem(QuabeVioTheme.colors.otTertiaryBackground)
    }
    
    /**
     * Has the same body as lambda2 but is a separate value. Each call composes its own
     * InvisibleBibleItem in the tertiary background colour, so two grid cells can be filled
     * independently.
     */
    internal val lambda3: @Composable LazyGridItemScope.() -> Unit = {
        InvisibleBibleItem(QuabeVioTheme.colors.otTertiaryBackground)
    }
    
    // "More Free Bibles" header
    internal val lambda4: @Composable LazyGridItemScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The inner Row wraps its content, so the outer Row's Center arrangement centres the
            // whole group across the full width. The inner Start arrangement only orders children
            // within that wrapped group.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Unlike lambda1, this text sets no background and no fill width, so it takes the
                // width of its content and the centring comes from the rows around it. maxLines =
                // 1 keeps the header on a single line.
                Text(
                    text = "More Free Bibles",
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
    
    // Check mark icon
    internal val lambda5: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = stringResource(R.string.check_box),
            tint = MelvoVioCustomColors.OT_WHITE_1
        )
    }
}
