/*
 * Shows a list of parent categories to pick from, marks the current parent with a check, and
 * leaves the screen once a row is tapped. Rows come from the state model's parentCategories. Each
 * tap calls the model's onParentCategorySelected first and pops the back stack second, so the
 * choice is recorded before the screen closes. In split window mode the top bar is hidden and back
 * presses do nothing; elsewhere both pop the back stack. The floating button navigates to the
 * category creation or edit route with argument 1.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.categoryScreen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ParentCategory
import quabevio.melvovio.fragments.annotations.models.stateModels.CategoryEditParentCategoryStateModel
import quabevio.melvovio.fragments.annotations.views.common.BasicAddFloatingButton
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
internal fun CategoryEditParentCategoryScreen(
    containingWindowEnum: ContainingWindowEnum, categoryStateModel: CategoryEditParentCategoryStateModel,
    annotationNavController: NavHostController
) {
    val onBackPressed: () -> Unit = { annotationNavController.popBackStack() }

    // In split window mode the handler is an empty lambda, so back presses are consumed here and
    // ignored. In other modes they pop the navigation stack.
    BackHandler(onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
        {}
    } else {
        onBackPressed
    })

    Scaffold(topBar = {
        if (containingWindowEnum !== ContainingWindowEnum.SPLIT_WINDOW) {
            // The !== check compares identity, which for enum constants gives the same result as
            // equality.
            TopBarWithBackArrow(header = stringResource(id = R.string.annotations_categories),
                onBackPressed = onBackPressed)
        }
    }, floatingActionButton = {
        BasicAddFloatingButton(onClick = {
            annotationNavController.navigate(AnnotationScreenRoutes.CategoryCreationOrEditScreen.withArgs(1))
        })
    }, containerColor = QuabeVioTheme.colors.otLibraryBackground, content = { scaffoldPadding ->
        LazyColumn(modifier = Modifier.padding(scaffoldPadding)) {
            item {
            }
            val parentCategories = categoryStateModel.parentCategories
            // Rows are keyed by the category's object id so each row keeps its state when the list
            // changes. LazyColumn requires keys to be unique, so two categories with the same id
            // would fail.
            items(
                items = parentCategories,
                key = { parentCategory -> parentCategory.otCategory.GetObjectId() }) { category ->
                ParentCategoryItem(parentCategory = category,
                    currentParentCategory = categoryStateModel.currentParentCategoryId,
                    onParentCategorySelected = {
                        categoryStateModel.onParentCategorySelected(category)
                        annotationNavController.popBackStack()
                    })
                // A divider follows every row, including the last one.
                OTHorizontalDivider()
            }
        }
    })
}

@Composable
private fun ParentCategoryItem(
    parentCategory: ParentCategory, currentParentCategory: Long, onParentCategorySelected: () -> Unit
) {
    // The same interaction source is passed to clickable and read for pressed state, so a touch on
    // the row drives both colour animations.
    val backgroundClickedInteractionSource = remember { MutableInteractionSource() }
    val pressed by backgroundClickedInteractionSource.collectIsPressedAsState()
    // While pressed, the background animates to the accent colour, and it returns to the library
    // background on release.
    val tempBackgroundColor by animateColorAsState(
        targetValue = if (pressed) QuabeVioTheme.colors.otAccentColor
        else QuabeVioTheme.colors.otLibraryBackground, label = "bg_touch_indication"
    )

    // The text colour switches along with the background so the label stays readable on the accent
    // colour.
    val foregroundColor by animateColorAsState(
        targetValue = if (pressed) QuabeVioTheme.colors.otForegroundForAccentBg else QuabeVioTheme.colors.otMainForeground,
        label = "fgcolor animation"
    )

    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable(interactionSource = backgroundClickedInteractionSource,
            indication = LocalIndication.current,
            onClick = onParentCategorySelected)
        .height(54.dp)
        .background(tempBackgroundColor),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween) {
        // The label reads the "name" column and falls back to the unknown string when that is
        // null. The indent grows with depth: depth 0 gives 24dp and depth 2 gives 72dp.
        Text(text = parentCategory.otCategory.getStringAtColumnNamed("name")?.value
            ?: stringResource(
            id = R.string.unknown
        ),
            modifier = Modifier.absolutePadding(left = (24 * (parentCategory.depth + 1)).dp),
            color = foregroundColor,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)

        // The check appears only on the row whose object id equals the current parent id. With
        // SpaceBetween, it sits at the right edge.
        if (parentCategory.otCategory.GetObjectId() == currentParentCategory) {
            Icon(imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.absolutePadding(right = 16.dp),
                tint = QuabeVioTheme.colors.otAccentColor)
        }
    }
}
