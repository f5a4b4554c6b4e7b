/*
 * Configures a non-nullable Int navigation argument that falls back to 1 whenever the caller
 * passes nothing for it.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationChooseHighlightIntArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        navArgumentBuilder.type = NavType.IntType
        navArgumentBuilder.nullable = false
        navArgumentBuilder.defaultValue = 1
    }
}
