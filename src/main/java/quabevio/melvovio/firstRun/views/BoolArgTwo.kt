/*
 * Sets up a boolean navigation argument that cannot be null and reads as false when no value is
 * passed.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object BoolArgTwo : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.apply {
            type = NavType.BoolType
            nullable = false
            defaultValue = false
        }
    }
}
