/*
 * Sets up a non-nullable long-array route argument whose default is an empty array, so a route
 * that omits it still receives zero elements.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object AnnotationEditTagsLongArrayArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.apply {
            type = NavType.LongArrayType
            nullable = false
            defaultValue = LongArray(0)
        }
    }
}
