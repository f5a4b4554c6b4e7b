/*
 * Builds the title block and row spacing for a font-size settings list. The header is a full-width
 * 72dp box showing the localized font-size title, with a divider along its bottom edge. The item
 * spacer adds a 5dp gap between lazy list items. Both are stored as values of one object, so
 * callers reuse the same lambda instances. Colors and font family come from QuabeVioTheme, so the
 * header follows the active theme.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.themes.QuabeVioTheme

internal object ComposableSingletonsAnnotationChangeNoteEditorFontSizeScreen {

    /**
     * The title and the divider sit in the same Box and are placed by alignment rather than
     * stacked. The title is vertically centered with 16dp side padding, while the divider hugs the
     * bottom edge.
     */
    internal val fontSizeHeader: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth()
                .height(height = 72.dp)
        ) {
            // Add title
            Text(
                text = stringResource(id = R.string.setting_font_size),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .align(alignment = Alignment.CenterStart)
            )

            // Bottom divider
            OTHorizontalDivider(
                modifier = Modifier.fillMaxWidth().align(alignment = Alignment.BottomStart),
                color = QuabeVioTheme.colors.otDrawerDivider)
        }
    }

    /**
     * The LazyItemScope receiver lets this lambda be passed directly as item content in a lazy
     * list.
     */
    internal val itemSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(5.dp))
    }
}
