package quabevio.melvovio.fragments.nrp.events.views;

import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;

/**
 * Indicates reader has turned on reminder for specific day of week
 */
public class TurnOnDayReminderEvent {

    /**
     * The selector that raised the event, so a handler can update that same view.
     */
    private final ReadingPlanDaySelector mSelector;
    /**
     * Day of week whose reminder was switched on.
     */
    private final int mDay;

    public TurnOnDayReminderEvent(ReadingPlanDaySelector selector, int day)
    {
        mSelector = selector;
        mDay = day;
    }

    public int getDay()
    {
        return mDay;
    }
    public ReadingPlanDaySelector getSelector()
    {
        return mSelector;
    }
}
