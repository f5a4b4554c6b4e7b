/*
 * Configures a navigation argument as a non-nullable Boolean that is false when the route leaves
 * it out.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object PurchaseEnhancedNotesArgument : (NavArgumentBuilder) -> Unit {

    override fun invoke(it: NavArgumentBuilder) {
        it.type = NavType.BoolType
        it.defaultValue = false
        it.nullable = false
    }
}
