package unnamed;

import quabevio.melvovio.activities.OTFragmentDialog;

/**
 * Runs one fixed static action selected by index; an index without a case does nothing.
 */
public final class CaseRunnable implements Runnable {

    public final int caseIndex;

    @Override // java.lang.Runnable
    public final void run() {
        // Renumbering these cases changes behaviour for every caller that constructs with a fixed
        // index.
        switch (this.caseIndex) {
            case 8:
                OTFragmentDialog.hidePreviousDialog();
                return;
        }
    }

    public CaseRunnable(int index) {
        this.caseIndex = index;
    }
}
