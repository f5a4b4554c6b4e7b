package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingItem;
import unnamed.ReadingPlanTable;
import unnamed.StateMarker;

/**
 * Carries the plan, day and assignment whose audio was missing from the cache. The constructor
 * order is plan, day, assignment.
 */
public class ReadingPlanAudioNotDownloaded
{
    private final ReadingPlanTable plan;
    private final ReadingItem assignment;
    private final StateMarker day;

    public ReadingPlanAudioNotDownloaded(ReadingPlanTable model, StateMarker day, ReadingItem assignment)
    {
        this.plan = model;
        this.assignment = assignment;
        this.day = day;
    }

    public ReadingItem getAssignment()
    {
        return assignment;
    }

    public StateMarker getDay()
    {
        return day;
    }

    public ReadingPlanTable getPlan()
    {
        return plan;
    }
}
