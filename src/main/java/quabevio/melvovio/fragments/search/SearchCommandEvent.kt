/*
 * Carries the query text submitted on the command search screen to event-bus subscribers.
 */
package quabevio.melvovio.fragments.search

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
class SearchCommandEvent(val query: String)
