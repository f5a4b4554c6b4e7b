/*
 * Configures a non-nullable Long navigation argument with no default, so the route cannot be
 * reached without supplying it.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationEditIdArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.LongType
        navArgumentBuilder.nullable = false
    }
}
