/*
 * Holds one composable lambda with a LazyItemScope receiver, so it can be passed directly as the
 * content of a lazy list item. It renders a localized label in SemiBold 14sp, using the theme's
 * foreground colour and font family, with 16dp of absolute left padding.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.categoryScreen

import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The lambda is a val on an object, so it is created once and every caller shares the same
 * instance.
 */
@Suppress("FunctionName")
internal object CategoryEditParentCategoryLambda1 {
    // Header item shown above the category list
    internal val categoriesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.annotations_categories),
            modifier = Modifier.absolutePadding(left = 16.dp),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }

}
