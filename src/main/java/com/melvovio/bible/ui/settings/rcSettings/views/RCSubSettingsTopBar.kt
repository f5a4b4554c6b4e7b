/*
 * Draws a Material top app bar for a settings sub-screen, with the header as its centered title
 * and a leading icon that runs onBackPressed when tapped. Colors and font come from QuabeVioTheme,
 * so the bar follows that theme's palette.
 */
package com.melvovio.bible.ui.settings.rcSettings.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

/**
 * With the defaults, the bar shows a back arrow that does nothing when tapped; pass onBackPressed
 * to act on the tap, or another icon to replace the arrow.
 */
@Composable
fun RCSubSettingsTopBar(
    header: String,
    onBackPressed: () -> Unit = {},
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack
) {
    // Because clickable comes after padding, only the icon area inside the 16dp horizontal padding
    // responds to taps.
    TopAppBar(
        title = {
            Text(
                text = header,
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
        },
        navigationIcon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .clickable { onBackPressed() },
                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
            )
        },
        backgroundColor = QuabeVioTheme.colors.otTertiaryBackground
    )
}
