package quabevio.melvovio.firstRun.views

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Declares a non-null string argument, so routes using it need a value for that slot.
 */
val StringArgument: NavArgumentBuilder.() ->  Unit = {
    type =  NavType.StringType
    nullable = false
}
