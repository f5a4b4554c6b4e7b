/*
 * Runs one of three PrivacyPolicyFragment actions, chosen by the mode fixed at construction. Mode
 * 0 calls runProgressTimeout and mode 1 calls updateReligiousVisibility. Any other mode calls
 * runEntranceAnimation on the onCreateView helper class. Each receives the captured fragment.
 */
package unnamed;

import quabevio.melvovio.fragments.updatedfirstrun.PrivacyPolicyFragment;
import quabevio.melvovio.fragments.updatedfirstrun.PrivacyPolicyFragment$onCreateView$1;

public final class PrivacyPolicyRunnable implements Runnable {

    public final PrivacyPolicyFragment fragment;
    public final int mode;

    public PrivacyPolicyRunnable(PrivacyPolicyFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int i = mode;
        PrivacyPolicyFragment fragment = this.fragment;
        switch (i) {
            case 0:
                PrivacyPolicyFragment.runProgressTimeout(fragment);
                return;
            case 1:
                PrivacyPolicyFragment.updateReligiousVisibility(fragment);
                return;
            default:
                PrivacyPolicyFragment$onCreateView$1.runEntranceAnimation(fragment);
                return;
        }
    }
}
