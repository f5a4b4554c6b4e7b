/*
 * Immutable event value carrying the plan and the day whose audio is starting, read through
 * getters.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingPlanRecord;
import unnamed.StateMarker;

public class StartingAudioReadingPlanDayEvent
{
    private final ReadingPlanRecord plan;
    private final StateMarker day;

    public StartingAudioReadingPlanDayEvent(ReadingPlanRecord model, StateMarker day)
    {
        this.plan = model;
        this.day = day;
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
