package quabevio.melvovio.firstRun.views

import androidx.navigation.NavOptionsBuilder

// Removes the interests screen from the back stack
internal val popUpToGatherInterest: NavOptionsBuilder.() -> Unit get() = {
    popUpTo(FirstRunScreenRoutes.GatherInterestRoute.route, inclusivePopUpTo)
}
