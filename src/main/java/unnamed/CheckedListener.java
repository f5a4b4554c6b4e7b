/*
 * A switch listener that routes each checked change to one of two static handlers, passing along
 * four captured objects cast to the types that handler takes.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.Switch;

import quabevio.melvovio.fragments.nrp.adapters.AssignmentsAdapter;
import quabevio.melvovio.views.settings.ConsentView;

import com.melvovio.bible.adapters.SetCanUse;

public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 routes to AssignmentsAdapter.bindCheckChanged; any other value routes to
     * ConsentView.onGroupSwitchChecked.
     */
    public final int kind;
    public final Object first;
    public final ComparableObject second;
    public final Object third;
    public final Object fourth;

    public CheckedListener(Object first, ComparableObject second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i = this.kind;
        Object first = this.first;
        Object fourth = this.fourth;
        Object third = this.third;
        ComparableObject second = this.second;
        // The casts assume the constructor received objects matching the branch, otherwise a
        // ClassCastException is thrown at the time of the change.
        switch (i) {
            case 0:
                AssignmentsAdapter.bindCheckChanged((DailyReadingAssignment) first, (ReadingPlanRecord) second, (AssignmentsAdapter) third, (AssignmentsAdapter.ViewHolder) fourth, compoundButton, isChecked);
                return;
            default:
                ConsentView.onGroupSwitchChecked((ConsentView) first, (ContentSection) second, (Switch) third, (SetCanUse) fourth, compoundButton, isChecked);
                return;
        }
    }
}
