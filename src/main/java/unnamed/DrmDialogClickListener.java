/*
 * Routes clicks from a DRM dialog fragment's views to six static handlers on that fragment, so one
 * listener class serves every button, with each instance fixed to one handler by kind.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.dialogs.DRMDialogFragment;

public final class DrmDialogClickListener implements View.OnClickListener {
    // selects which click handler of the fragment runs
    public final int kind;
    public final DRMDialogFragment fragment;

    public DrmDialogClickListener(DRMDialogFragment dRMDialogFragment, int i) {
        this.kind = i;
        this.fragment = dRMDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        DRMDialogFragment dRMDialogFragment = this.fragment;
        // Kinds 0 to 4 each have their own handler; any other value, negative ones included,
        // reaches the sixth. Each handler receives the fragment and the clicked view.
        switch (i) {
            case 0:
                DRMDialogFragment.handleFirstClick(dRMDialogFragment, view);
                return;
            case 1:
                DRMDialogFragment.handleSecondClick(dRMDialogFragment, view);
                return;
            case 2:
                DRMDialogFragment.handleThirdClick(dRMDialogFragment, view);
                return;
            case 3:
                DRMDialogFragment.handleFourthClick(dRMDialogFragment, view);
                return;
            case 4:
                DRMDialogFragment.handleFifthClick(dRMDialogFragment, view);
                return;
            default:
                DRMDialogFragment.handleSixthClick(dRMDialogFragment, view);
                return;
        }
    }
}
