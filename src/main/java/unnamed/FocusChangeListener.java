/*
 * Routes focus changes to one of three handlers chosen by kind. Kinds 0 and 1 treat the target as
 * a LoginFragment, for its password and email handlers. Any other kind treats the target as an
 * EditText array for DateSelector.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import quabevio.melvovio.fragments.LoginFragment;

import com.google.android.material.datepicker.DateSelector;

public final class FocusChangeListener implements View.OnFocusChangeListener {
	public final int kind;

	/**
	 * Its runtime type must match kind, because a mismatch throws ClassCastException at the first
	 * focus change rather than at construction.
	 */
	public final Object target;

	public FocusChangeListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onFocusChange(View view, boolean focused) {
		switch (kind) {
			case 0:
				LoginFragment.onPasswordFocusChanged((LoginFragment) target, view, focused);
				return;
			case 1:
				LoginFragment.onEmailFocusChanged((LoginFragment) target, view, focused);
				return;
			default:
				DateSelector.v((EditText[]) target, view, focused);
		}
	}
}
