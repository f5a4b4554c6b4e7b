/*
 * Routes a back press in the split view. The SplitFragment registered through setSplitFragment is
 * held statically, and the singleton's onBackPressed chooses between that fragment's own back
 * handling and going back inside the text view of window 1 or 2, based on the container type and
 * fragment that UniversalFocusManager reports as focused. Both back methods return whether the
 * press was consumed and report false, and getSelectedTab reports 0, while no split fragment is
 * registered.
 */
package quabevio.melvovio.fragments.split.util;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.fragments.split.SplitFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.UniversalFocusManager;

import unnamed.WindowStateChecker;

public class SplitBackStackManager {

    private static SplitBackStackManager mInstance;
    private static SplitFragment mSplitFragment;

    private SplitBackStackManager() {
    }

    public static SplitBackStackManager Instance() {
        if (mInstance == null) {
            mInstance = new SplitBackStackManager();
        }
        return mInstance;
    }

    public static void setSplitFragment(SplitFragment splitFragment) {
        mSplitFragment = splitFragment;
    }

    public static boolean checkSplitAndGoBack() {
        // Skips the focus checks and lets the split fragment decide.
        if (mSplitFragment != null)
            return mSplitFragment.checkAndBackPressed();

        return false;
    }

    public static int getSelectedTab() {
        if (mSplitFragment != null) {
            return mSplitFragment.getCurrentTabPosition();
        }
        return 0;
    }

    public boolean onBackPressed() {
        boolean backpressed = false;
        if (mSplitFragment != null) {
            // Expects a focused entry to exist. The parallel holder matches the first branch unless
            // a web text engine is focused there, which the window 2 branch handles.
            int var_focused_type = quabevio.melvovio.util.UniversalFocusManager.getFocused().getType();
            Fragment fragment = UniversalFocusManager.getFocused().getFragment();
            if (var_focused_type == R.id.resourceguide_holder_fragment_container
                    || var_focused_type == R.id.notes_holder_fragment_container
                    || var_focused_type == R.id.lookup_holder_fragment_container
                    || (var_focused_type == R.id.parrellel_holder_fragment_container && !(fragment instanceof WebTextEngineFragment))) {

                backpressed = mSplitFragment.checkAndBackPressed();

            } else if (var_focused_type == R.id.parrellel_holder_fragment_container && fragment instanceof WebTextEngineFragment) {

                // The parallel holder's text engine uses window 2 and the main container's uses
                // window 1; the press counts as consumed once canGoBack is true, even if GoBack
                // then throws and is only logged.
                if (WindowStateChecker.getInstance().canGoBack(2L)) {
                    try {
                        EPubWindowManager.Instance().getTargetView(2L).GoBack();
                    } catch (Throwable ignored) { CrashlyticsDelegate.Companion.logException(ignored); }
                    backpressed = true;
                }
            } else if (var_focused_type == R.id.main_window_fragment_container && fragment instanceof WebTextEngineFragment) {

                if (WindowStateChecker.getInstance().canGoBack(1L)) {
                    try {
                        EPubWindowManager.Instance().getTargetView(1L).GoBack();
                    } catch (Throwable ignored) { CrashlyticsDelegate.Companion.logException(ignored); }
                    backpressed = true;
                }
            }
        }
        // Also false when the focus matches no branch, e.g. a main-window fragment that is not a
        // text engine.
        return backpressed;
    }
}
