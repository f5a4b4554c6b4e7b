/*
 * Configures a navigation argument as a non-nullable Long with no default value, so every
 * navigation to the route must supply it.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationChangeNoteIconIdArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.LongType
        navArgumentBuilder.nullable = false
    }
}
