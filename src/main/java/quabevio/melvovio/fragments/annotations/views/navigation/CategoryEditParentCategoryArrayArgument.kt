/*
 * Configures a navigation argument as a non-nullable LongArray whose default is an empty array, so
 * readers get zero ids instead of null.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object CategoryEditParentCategoryArrayArgument : (NavArgumentBuilder) -> Unit {

    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongArrayType
        navArgument.nullable = false
        navArgument.defaultValue = LongArray(0)
    }
}
