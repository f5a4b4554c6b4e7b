package unnamed;

import android.widget.CompoundButton;
import android.widget.Switch;

import quabevio.melvovio.fragments.nrp.adapters.AssignmentsAdapter;
import quabevio.melvovio.views.settings.ConsentView;

import com.melvovio.bible.adapters.SetCanUse;

/**
 * Checked-change listener whose slots are cast by kind. Kind 0 handles reading-plan assignments;
 * any other kind handles consent group switches.
 */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object first;
    public final ComparableObject second;
    public final Object third;
    public final Object fourth;

    public CheckedListener(Object obj, ComparableObject comparableObject, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = comparableObject;
        this.third = obj2;
        this.fourth = obj3;
    }

    /**
     * Slot types must match the case for the given kind, otherwise the casts throw.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.first;
        Object obj2 = this.fourth;
        Object obj3 = this.third;
        ComparableObject comparableObject = this.second;
        switch (i) {
            case 0:
                AssignmentsAdapter.bindCheckChanged((DailyReadingAssignment) obj, (ReadingPlan2) comparableObject, (AssignmentsAdapter) obj3, (AssignmentsAdapter.ViewHolder) obj2, compoundButton, z);
                return;
            default:
                ConsentView.onGroupSwitchChecked((ConsentView) obj, (ContentSection) comparableObject, (Switch) obj3, (SetCanUse) obj2, compoundButton, z);
                return;
        }
    }
}
