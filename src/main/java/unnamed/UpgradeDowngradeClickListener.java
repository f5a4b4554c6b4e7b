/*
 * Sends a dialog button click to the upgrade/downgrade dialog view, as cancel or ok by index.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.subscriptions.UpgradeDowngradeDialogView;

public final class UpgradeDowngradeClickListener implements View.OnClickListener {
    public final int index;
    public final UpgradeDowngradeDialogView view;

    public UpgradeDowngradeClickListener(UpgradeDowngradeDialogView view, int index) {
        this.index = index;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        // Only index 0 cancels; any other value, negatives included, confirms through onOkClick.
        switch(this.index) {
            case 0:
                this.view.onCancelClick(clicked);
                break;
            default:
                this.view.onOkClick(clicked);
        }
    }
}
