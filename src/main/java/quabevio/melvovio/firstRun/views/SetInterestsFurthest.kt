/*
 * Suspending block that marks the interests screen as the furthest screen reached.
 */
package quabevio.melvovio.firstRun.views

import kotlinx.coroutines.CoroutineScope

internal val setInterestsFurthest: suspend CoroutineScope.() -> Unit get() = {
    FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.INTERESTS)
}
