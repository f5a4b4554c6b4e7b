package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingPlan2;
import unnamed.StateMarker;

/**
 * Carries the plan and the day whose audio playback is starting.
 */
public class StartingAudioReadingPlanDayEvent
{
    private final ReadingPlan2 plan;
    private final StateMarker day;

    public StartingAudioReadingPlanDayEvent(ReadingPlan2 model, StateMarker day)
    {
        this.plan = model;
        this.day = day;
    }

    public StateMarker getDay()
    {
        return day;
    }

    public ReadingPlan2 getPlan()
    {
        return plan;
    }
}
