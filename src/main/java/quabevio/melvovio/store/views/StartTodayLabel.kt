/*
 * Shows the fixed text "Start Today" on one line, white, 13sp, weight 400, in the theme's
 * sourceSansPro family. Because it extends RowScope, it can only be called inside a Row.
 */
package quabevio.melvovio.store.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun RowScope.StartTodayLabel() {
    Text(
        text = "Start Today",
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.W400,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        letterSpacing = 0.sp,
        maxLines = 1
    )
}
