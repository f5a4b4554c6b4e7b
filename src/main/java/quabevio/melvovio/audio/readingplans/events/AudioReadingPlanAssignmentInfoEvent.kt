/*
 * Read-only holder pairing a reading plan record with a shared marker, both fixed at construction.
 */
package quabevio.melvovio.audio.readingplans.events

import unnamed.ReadingPlanRecord
import unnamed.SharedMarker

public class AudioReadingPlanAssignmentInfoEvent(plan: ReadingPlanRecord, assignment: SharedMarker) {

    val plan: ReadingPlanRecord = plan
    val assignment: SharedMarker = assignment
}
