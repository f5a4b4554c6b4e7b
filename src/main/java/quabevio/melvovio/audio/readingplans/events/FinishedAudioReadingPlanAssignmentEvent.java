/*
 * Immutable event value carrying the plan and the assignment whose audio just finished; both
 * fields are public and final.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.SharedMarker;
import unnamed.ReadingPlanRecord;

public class FinishedAudioReadingPlanAssignmentEvent
{
    public final ReadingPlanRecord plan;
    public final SharedMarker assignment;

    public FinishedAudioReadingPlanAssignmentEvent(ReadingPlanRecord model, SharedMarker assignment)
    {
        this.plan = model;
        this.assignment = assignment;
    }
}
