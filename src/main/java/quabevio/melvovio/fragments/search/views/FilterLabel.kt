/*
 * Draws a filter string as centred text, as a composable object that can be passed wherever a slot
 * lambda with no parameters is expected.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.themes.QuabeVioTheme

internal class FilterLabel(
    private val filter: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The 16dp side and 5dp top and bottom padding spaces the label; its colour and font come
        // from the app theme, so a theme change restyles it.
        Text(
            text = filter,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp),
            color = QuabeVioTheme.colors.otWhiteOrBlack,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center,
        )
    }
}
