/*
 * Sets up a route argument as a non-nullable long, applied wherever a NavArgumentBuilder lambda is
 * expected in a navigation graph.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object AnnotationOverviewFirstLongArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.apply {
            type = NavType.LongType
            nullable = false
        }
    }
}
