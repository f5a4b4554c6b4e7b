/*
 * Renders one dropdown entry's label as full-width text, padded 10dp sideways and 5dp above and
 * below, in the color the caller passes.
 */
package quabevio.melvovio.fragments.displaySettings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun QuickSettingsThemeDropdownItemText(
    text: String,
    textColor: Color,
) {
    Text(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 5.dp),
        text = text,
        color = textColor,
    )
}
