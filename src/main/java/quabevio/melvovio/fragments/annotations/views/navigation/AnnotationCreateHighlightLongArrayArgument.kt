/*
 * Configures a non-nullable LongArray navigation argument that defaults to an empty array, so the
 * screen gets zero elements rather than null.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationCreateHighlightLongArrayArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongArrayType
        navArgument.nullable = false
        navArgument.defaultValue = LongArray(0)
    }
}
