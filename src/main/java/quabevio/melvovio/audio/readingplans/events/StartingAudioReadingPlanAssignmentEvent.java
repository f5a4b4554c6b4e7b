/*
 * Immutable event value carrying the plan and the assignment whose audio is starting; both fields
 * are public and final.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.SharedMarker;
import unnamed.ReadingPlanRecord;

public class StartingAudioReadingPlanAssignmentEvent
{
    public final ReadingPlanRecord plan;
    public final SharedMarker assignment;

    public StartingAudioReadingPlanAssignmentEvent(ReadingPlanRecord model, SharedMarker assignment)
    {
        this.plan = model;
        this.assignment = assignment;
    }
}
