/*
 * Configures a non-nullable Long navigation argument whose default of -1L is used whenever the
 * navigation call leaves it out.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationEditSecondLongArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.LongType
        navArgumentBuilder.nullable = false
        navArgumentBuilder.defaultValue = -1L
    }
}
