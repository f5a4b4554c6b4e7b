/*
 * Configures a non-nullable Int navigation argument with no default value, making it mandatory in
 * every navigation to the route.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationEditIntArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.IntType
        navArgumentBuilder.nullable = false
    }
}
