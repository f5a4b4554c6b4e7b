package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingItem;
import unnamed.ReadingPlanTable;

/**
 * Carries the plan and the assignment whose audio playback has finished.
 */
public class FinishedAudioReadingPlanAssignmentEvent
{
    public final ReadingPlanTable plan;
    public final ReadingItem assignment;

    public FinishedAudioReadingPlanAssignmentEvent(ReadingPlanTable model, ReadingItem assignment)
    {
        this.plan = model;
        this.assignment = assignment;
    }
}
