/*
 * Lists, as full-width text rows in a surface rounded at the top corners, the tabs
 * AnnotationOverviewTabsEnum gives for the overview's annotation type; each row passes its tab to
 * one handler built from the model, then calls onDismiss.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The sort options of an overview, its sort tabs. Choosing one sorts the overview as tapping its
 * tab does (the current one again turns the direction), then the sheet closes.
 */
@Composable
internal fun SortOptionsSheet(overviewModel: AnnotationOverviewStateModel, onDismiss: () -> Unit) {
    // One handler, built once per composition from the model, is shared by every row.
    val onSortTabChange = SortTabChangeHandler(overviewModel)
    Surface(shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), color = QuabeVioTheme.colors.otLibraryBackground) {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            // Rows follow the order the enum returns for this type; an empty list gives an empty
            // sheet.
            AnnotationOverviewTabsEnum.getTabsForAnnotationTypeEnum(overviewModel.annotationTypeEnum).forEach { tab ->
                Text(
                    text = stringResource(tab.tabNameResource),
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The sort change runs before onDismiss, so the model already holds
                            // the new sort when the caller closes the sheet.
                            onSortTabChange(tab)
                            onDismiss()
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                )
            }
        }
    }
}
