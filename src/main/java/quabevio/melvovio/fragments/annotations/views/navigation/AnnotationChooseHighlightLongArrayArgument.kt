/*
 * Configures a non-nullable LongArray navigation argument whose default is an empty array, so
 * omitting it gives zero elements rather than null.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationChooseHighlightLongArrayArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.LongArrayType
        navArgumentBuilder.nullable = false
        navArgumentBuilder.defaultValue = LongArray(0)
    }
}
