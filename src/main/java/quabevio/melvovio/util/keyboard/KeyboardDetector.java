/*
 * Lazily created singleton that reports whether the soft keyboard is showing by delegating to
 * ScreenState, which infers it from layout height changes. At construction it keeps a weak
 * reference to the main activity and reads the enabled input method list from the system
 * InputMethodManager.
 */
package quabevio.melvovio.util.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import quabevio.melvovio.util.ActivityManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class KeyboardDetector {
    private static KeyboardDetector instance = null;
    private final WeakReference<Activity> mActivity;
    private List<InputMethodInfo> mInputMethods;

    private KeyboardDetector(Activity activity) {
        this.mActivity = new WeakReference<>(activity);

        InputMethodManager imm = (InputMethodManager) this.mActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethods = imm.getEnabledInputMethodList();

    }

    /**
     * Returns null until ActivityManager.Instance() is non-null; the first call after that builds
     * the instance, and later calls return that same one.
     */
    public static KeyboardDetector Instance() {
        if (instance == null && ActivityManager.Instance() != null) {
            instance = new KeyboardDetector(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        }
        return instance;
    }

    private synchronized int getKeyBoardState() {
        return ScreenState.getInstance().getState();
    }

    public int state() {
        return getKeyBoardState();
    }
}
