/*
 * Pairs a StateMarker for a day with an int array of completion values; getCompleted hands back
 * the stored array itself, not a copy.
 */
package quabevio.melvovio.fragments.nrp.data;

import unnamed.StateMarker;

@SuppressWarnings("WeakerAccess")
public class ReadingPlanDaysData {
    StateMarker day;
    int[] completed;

    public ReadingPlanDaysData(StateMarker day, int[] completed) {
        this.day = day;
        this.completed = completed;
    }

    public int[] getCompleted() {
        return completed;
    }

    public StateMarker getDay() {
        return day;
    }
}
