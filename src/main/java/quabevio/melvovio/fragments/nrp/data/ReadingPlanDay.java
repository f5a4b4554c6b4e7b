/*
 * Wraps one day record as a list row. The row type, TYPE_ITEM or TYPE_RELATED_PLANS, is fixed at
 * construction, and a selection flag can be toggled by callers.
 */
package quabevio.melvovio.fragments.nrp.data;

import unnamed.ReadingPlanDayRecord;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ReadingPlanDay {
    public static final int TYPE_ITEM=0;
    public static final int TYPE_RELATED_PLANS=1;

    private final ReadingPlanDayRecord day;
    private final int type;
    // selected is the only mutable state, so a row can be reselected without rebuilding it.
    private boolean selected;
    //---------------------------------
    public ReadingPlanDay(ReadingPlanDayRecord day, int type, boolean selected) {
        this.day = day;
        this.type = type;
        this.selected = selected;
    }

    public ReadingPlanDayRecord getDay() {
        return day;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
