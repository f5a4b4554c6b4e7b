/*
 * Shows a header label for one annotation type by turning the enum into a string resource id,
 * resolving it, and drawing it as semibold 14sp themed text.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.themes.QuabeVioTheme

// Draws the section header for one annotation type.
@Composable
internal fun AnnotationHeader(annotationTypeEnum: AnnotationTypeEnum) {
    // stringResource resolves the id during composition, so the title follows the current locale.
    val title = stringResource(AnnotationsUtil.getHeaderAnnotationTypeStringResource(annotationTypeEnum))
    // absolutePadding keeps the 16dp inset on the left even in right-to-left layouts, unlike start
    // padding.
    Text(
        text = title,
        modifier = Modifier.absolutePadding(left = 16.dp),
        color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}
