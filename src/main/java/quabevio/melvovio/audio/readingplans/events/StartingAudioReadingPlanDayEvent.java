package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingPlanTable;
import unnamed.StateMarker;

/**
 * Carries the plan and the day whose audio playback is starting.
 */
public class StartingAudioReadingPlanDayEvent
{
    private final ReadingPlanTable plan;
    private final StateMarker day;

    public StartingAudioReadingPlanDayEvent(ReadingPlanTable model, StateMarker day)
    {
        this.plan = model;
        this.day = day;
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
