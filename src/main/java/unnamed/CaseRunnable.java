/*
 * Wraps one of several static, argument-free actions in a Runnable, choosing the action by the
 * index given at construction so that one class can serve as many different callbacks. Each run()
 * call performs exactly one action and returns, and index 0 performs none.
 */
package unnamed;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.audio.MainDailyReadingController;
import quabevio.melvovio.fragments.audio.PlaybackDailyReadingController;
import quabevio.melvovio.fragments.history.FurthestReadLocationUtil;
import quabevio.melvovio.fragments.updatedfirstrun.ManageDataSettingFragment;
import quabevio.melvovio.util.NavUtils;

public final class CaseRunnable implements Runnable {

    /**
     * Fixed at construction; it chooses the action that every run() call performs.
     */
    public final int caseIndex;

    @Override // java.lang.Runnable
    public final void run() {
        // Indices 1 through 9 map to fixed actions. Index 10 and above, and any negative index,
        // fall to the default and finish the playback controller's assignment, so an index outside
        // 0..9 runs that action rather than failing.
        switch (this.caseIndex) {
            case 0:
                // The transport runtime's alarm receiver hands its scheduler a callback that does
                // nothing once the upload is scheduled.
                return;
            case 1:
                QuabeVioMainActivity.stopBlockCache();
                return;
            case 2:
                FurthestReadLocationUtil.updateFurthestReadLocation();
                return;
            case 3:
                MainDailyReadingController.handleStartingDay();
                return;
            case 4:
                MainDailyReadingController.handleFinishedAssignment();
                return;
            case 5:
                ManageDataSettingFragment.applyDataSetting();
                return;
            case 6:
                NavUtils.openLookupInSplitWindow();
                return;
            case 7:
                NavUtils.openResourceGuideTabInSplitWindow();
                return;
            case 8:
                OTFragmentDialog.hidePreviousDialog();
                return;
            case 9:
                OTFragmentPopup.hidePreviousPopup();
                return;
            default:
                PlaybackDailyReadingController.handleFinishedAssignment();
                return;
        }
    }

    public CaseRunnable(int index) {
        this.caseIndex = index;
    }
}
