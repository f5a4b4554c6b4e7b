/*
 * Builds a scaffold with a title, back arrow and search line on top, a lazy list of tag rows and a
 * check button. Rows and check boxes report every toggle to the state model through onTagToggled,
 * and each row's check mark is read from that tag's isChecked state. The check button calls
 * onConfirmChanges before popping the back stack. The top-bar arrow pops the back stack without
 * calling onConfirmChanges.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.tagScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.OTCheckBox
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.OTSearchLine
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationEditTagsStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Puts tags on, or takes them off, one annotation or the annotations selected in the overview:
 * every tag (narrowed by the search text) with a check box; the check button applies the changes.
 */
@Composable
fun AnnotationEditTagsScreen(
    containingWindowEnum: ContainingWindowEnum,
    annotationEditTagsStateModel: AnnotationEditTagsStateModel,
    navController: NavHostController,
) {
    val model = annotationEditTagsStateModel
    // Used by the top-bar arrow in every window, so the arrow pops the back stack even in a split
    // window where the system back press does nothing.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    // In a split window the system back press is swallowed, as on the other annotation screens.
    BackHandler(onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) { {} } else onBackPressed)

    // Any value other than SINGLE_ANNOTATION takes the counted form; for example, three
    // annotations give the add/remove string followed by " (3)".
    val title = when (model.editTagsEnum) {
        AnnotationEditTagsEnum.SINGLE_ANNOTATION -> stringResource(R.string.annotations_edit_tags)
        else -> stringResource(R.string.annotations_add_remove_tags) + " (" + model.getNumOfAnnotations() + ")"
    }
    Scaffold(
        topBar = {
            Column {
                TopBarWithBackArrow(title, onBackPressed)
                OTSearchLine(model.searchText, model.updateSearchText, QuabeVioTheme.colors.otLibraryBackground)
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    model.onConfirmChanges()
                    navController.popBackStack()
                },
                containerColor = QuabeVioTheme.colors.otAccentColor
            ) {
                Icon(Icons.Filled.Check, Icons.Filled.Check.name, tint = Color.White)
            }
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // Taken once into a local so the key lambda and the item content index into the same
            // list during this pass.
            val tags = model.tags
            // Keying by the tag's object id keeps each row tied to its tag when search text
            // narrows the list; a lazy list needs unique keys, so two tags with the same id would
            // make it fail.
            items(count = tags.size, key = { index -> tags[index].tag.GetObjectId() }) { index ->
                val selection = tags[index]
                // Read once per row composition, so the row click sends the opposite of what is
                // shown, while the check box sends its own new value; both go through
                // onTagToggled.
                val checked = selection.isChecked.value
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { model.onTagToggled(selection, !checked) }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    OTCheckBox(checked, { model.onTagToggled(selection, it) }, QuabeVioTheme.colors.otAccentColor)
                    // A tag with no value in its name column falls back to the generic tag-name
                    // string rather than showing blank.
                    Text(
                        text = selection.tag.getStringAtColumnNamed("name")?.value
                            ?: stringResource(R.string.annotations_tag_name),
                        color = QuabeVioTheme.colors.otMainForeground,
                        fontSize = 16.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
                // Drawn after each row inside the same item, so the last tag also gets a divider
                // below it.
                OTHorizontalDivider()
            }
        }
    }
}
