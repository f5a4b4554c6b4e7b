/*
 * Immutable wrapper holding just one plan id, exposed as id.
 */
package quabevio.melvovio.fragments.nrp

class ReadingPlanCompleted(planId: Long) {
    val id = planId
}
