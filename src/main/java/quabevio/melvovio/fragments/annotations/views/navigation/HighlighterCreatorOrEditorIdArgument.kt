/*
 * Configures a navigation argument as a non-nullable Long that falls back to -1 when the route
 * leaves it out.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object HighlighterCreatorOrEditorIdArgument : (NavArgumentBuilder) -> Unit {

    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongType
        navArgument.defaultValue = -1L
        navArgument.nullable = false
    }
}
