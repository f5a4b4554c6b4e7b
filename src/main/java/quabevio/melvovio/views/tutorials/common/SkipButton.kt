/*
 * Draws a localized skip button in the bottom-end corner of an enclosing Box and hands each tap
 * straight to the caller's onSkip callback.
 */
package quabevio.melvovio.views.tutorials.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * Declared on BoxScope so it can only be used inside a Box, which is what makes align available;
 * both paddings add a 16 dp inset from the edges.
 */
@Composable
fun BoxScope.SkipButton(
    onSkip: () -> Unit
) {
    OTButton(
        buttonText = stringResource(id = R.string.skip),
        onClick = onSkip,
        buttonBgColor = MelvoVioCustomColors.OT_BLUE_3,
        textColor = MelvoVioCustomColors.OT_BLACK_1,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp)
    )
}
