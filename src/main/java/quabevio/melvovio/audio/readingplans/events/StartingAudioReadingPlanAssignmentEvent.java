package quabevio.melvovio.audio.readingplans.events;

import unnamed.SharedMarker;
import unnamed.ReadingPlan2;

/**
 * Carries the plan and the assignment whose audio playback is starting.
 */
public class StartingAudioReadingPlanAssignmentEvent
{
    public final ReadingPlan2 plan;
    public final SharedMarker assignment;

    public StartingAudioReadingPlanAssignmentEvent(ReadingPlan2 model, SharedMarker assignment)
    {
        this.plan = model;
        this.assignment = assignment;
    }
}
