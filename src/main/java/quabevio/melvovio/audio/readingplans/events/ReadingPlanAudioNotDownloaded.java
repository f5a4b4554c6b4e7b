/*
 * Immutable event value reporting that audio for an assignment of a plan day was not downloaded,
 * carrying the plan, the day and the assignment.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.SharedMarker;
import unnamed.ReadingPlanRecord;
import unnamed.StateMarker;

public class ReadingPlanAudioNotDownloaded
{
    private final ReadingPlanRecord plan;
    private final SharedMarker assignment;
    private final StateMarker day;

    /**
     * The day comes before the assignment here, unlike the field order.
     */
    public ReadingPlanAudioNotDownloaded(ReadingPlanRecord model, StateMarker day, SharedMarker assignment)
    {
        this.plan = model;
        this.assignment = assignment;
        this.day = day;
    }

    public SharedMarker getAssignment()
    {
        return assignment;
    }

    public StateMarker getDay()
    {
        return day;
    }

    public ReadingPlanRecord getPlan()
    {
        return plan;
    }
}
