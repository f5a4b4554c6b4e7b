/*
 * Immutable template detail data; completed and totalDays default to zero when omitted.
 */
package quabevio.melvovio.fragments.nrp.data

import unnamed.SharedMarker

class TemplateDetails(
    val imageUrl: String,
    val title: String,
    val publisher: String,
    val description: String,
    val completed: Int = 0,
    val totalDays: Int = 0,
    val assignments: List<SharedMarker>,
)
