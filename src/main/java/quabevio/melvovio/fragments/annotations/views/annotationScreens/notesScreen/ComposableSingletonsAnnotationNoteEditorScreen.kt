/*
 * Holds three composable pieces for the note editor: a blank slot filler, a localized "try for
 * free" label and a lock icon. Text and icon take their colors and font from QuabeVioTheme.
 * Keeping them as values of one object lets callers reuse the same instances across compositions.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

internal object ComposableSingletonsAnnotationNoteEditorScreen {

    /**
     * Renders nothing. It suits a composable slot that must be supplied but should stay blank.
     */
    internal val emptyContent: @Composable () -> Unit = { }

    internal val tryForFreeText: @Composable () -> Unit = @Composable {
        Text(
            text = stringResource(R.string.new_enhanced_notes_try_for_free),
            color = QuabeVioTheme.colors.otTutorialToastForegroundColor,
            fontSize = 15.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            modifier = Modifier.padding(15.dp)
        )
    }

    /**
     * Each padding is half of the format icon background size, applied to both sides. So the icon
     * plus padding spans the icon size plus the full background padding on each axis; for example,
     * a width value of 8.dp gives 4.dp on the left and right. With a null contentDescription,
     * accessibility services do not announce the icon.
     */
    internal val lockIcon: @Composable () -> Unit = @Composable {
        Icon(
            painterResource(id = QuabeVioTheme.icons.otLockIcon),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    horizontal = (
                            formatIconBackgroundPaddingWidth /
                                    2
                            ),
                    vertical = (
                            formatIconBackgroundPaddingHeight /
                                    2
                            )
                )
                .size(width = formatIconSizeWidth, height = formatIconSizeHeight),
            tint = QuabeVioTheme.colors.otAccentColor
        )
    }
}
