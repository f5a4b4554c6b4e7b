package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingItem;
import unnamed.ReadingPlanTable;

/**
 * Carries the plan and the assignment whose audio playback is starting.
 */
public class StartingAudioReadingPlanAssignmentEvent
{
    public final ReadingPlanTable plan;
    public final ReadingItem assignment;

    public StartingAudioReadingPlanAssignmentEvent(ReadingPlanTable model, ReadingItem assignment)
    {
        this.plan = model;
        this.assignment = assignment;
    }
}
