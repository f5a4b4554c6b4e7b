/*
 * Routes editor actions from text fields to handlers on the owning fragment; kind decides both the
 * handler and the fragment type the stored reference is cast to.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    // selects which fragment handler runs
    public final int kind;
    public final Fragment fragment;

    public EditorActionHandler(Fragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = this.kind;
        Fragment fragment = this.fragment;
        // Kinds 0 and 1 need a LoginFragment and any other kind a ReadingPlanInfoFragment, else
        // ClassCastException; the handler's boolean is returned to the widget as whether the
        // action was handled.
        switch (i2) {
            case 0:
                return ((LoginFragment) fragment).onPasswordEditorAction(textView, i, keyEvent);
            case 1:
                return ((LoginFragment) fragment).onFirstNameEditorAction(textView, i, keyEvent);
            default:
                return ReadingPlanInfoFragment.handleEditorAction((ReadingPlanInfoFragment) fragment, textView, i, keyEvent);
        }
    }
}
