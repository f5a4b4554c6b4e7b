package quabevio.melvovio.fragments.nrp.events.views;

import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;

/**
 * Indicates that user has turned off reminder for specific day of week
 */
public class TurnOffDayReminderEvent {
    /**
     * Day of week whose reminder was switched off, as passed by the selector.
     */
    private final int mDay;
    /**
     * The selector that raised the event, so a handler can update that same view.
     */
    ReadingPlanDaySelector mSelector;
    public TurnOffDayReminderEvent(ReadingPlanDaySelector selector, int day)
    {
        mSelector = selector;
        mDay =day;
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
