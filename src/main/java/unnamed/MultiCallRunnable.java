package unnamed;

import android.os.ConditionVariable;

import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.util.LoginManager;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import com.melvovio.bible.ui.settings.AccountFragment;

/**
 * Runs one of several unrelated no-argument actions on a single target, picked by selector. The
 * selector and the target's runtime type must match, or the cast in run() throws
 * ClassCastException.
 */
public final class MultiCallRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public MultiCallRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        // A selector with no branch does nothing.
        int selector = this.selector;
        Object target = this.target;
        switch (selector) {
            case 0:
                AbstractTextEngineWebView.JavaScriptInterface.dispatchTextSelectionChanged((AbstractTextEngineWebView.JavaScriptInterface) target);
                return;
            case 1:
                AccountFragment.refreshUserNameSummary((AccountFragment) target);
                return;
            case 5:
                AndroidWebTextView.showUpdateRequiredDialog((AndroidWebTextView) target);
                return;
            case 7:
                ((ConditionVariable) target).open();
                return;
            case 27:
                ((LoginManager.LoginListener) target).promptToRestart();
                return;
        }
    }
}
