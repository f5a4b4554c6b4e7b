/*
 * Configures a navigation argument as a string type that is not allowed to be null.
 */
package quabevio.melvovio.firstRun.views

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object StringArgument: (NavArgumentBuilder) -> Unit {
  override fun invoke(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
    builder.nullable = false
  }
}
