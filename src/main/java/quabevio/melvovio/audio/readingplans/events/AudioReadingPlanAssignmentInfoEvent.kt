package quabevio.melvovio.audio.readingplans.events

import unnamed.ReadingPlan2
import unnamed.SharedMarker

/**
 * Event pairing a reading plan with one of its assignments, both non-null.
 */
public class AudioReadingPlanAssignmentInfoEvent(plan: ReadingPlan2, assignment: SharedMarker) {

    val plan: ReadingPlan2 = plan
    val assignment: SharedMarker = assignment
}
