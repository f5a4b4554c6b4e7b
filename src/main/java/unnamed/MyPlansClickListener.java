/*
 * Sends clicks on one plan row of MyPlansAdapter to the adapter's static handlers. The adapter and
 * CurrentPlan are captured at construction, and kind chooses the action.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter;
import quabevio.melvovio.fragments.nrp.data.CurrentPlan;

public final class MyPlansClickListener implements View.OnClickListener {
    public final int kind;
    public final MyPlansAdapter adapter;
    public final CurrentPlan plan;

    public MyPlansClickListener(MyPlansAdapter myPlansAdapter, CurrentPlan currentPlan, int i) {
        this.kind = i;
        this.adapter = myPlansAdapter;
        this.plan = currentPlan;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 2 continue reading, view the schedule or open a schedule row. Any other value
        // creates a goal.
        switch (this.kind) {
            case 0:
                MyPlansAdapter.onContinueReadingClick(this.adapter, this.plan, view);
                return;
            case 1:
                MyPlansAdapter.onViewScheduleClick(this.adapter, this.plan, view);
                return;
            case 2:
                MyPlansAdapter.onScheduleRowClick(this.adapter, this.plan, view);
                return;
            default:
                MyPlansAdapter.onCreateGoalClick(this.adapter, this.plan, view);
                return;
        }
    }
}
