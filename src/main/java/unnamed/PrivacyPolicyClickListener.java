/*
 * Click listener for the privacy policy screen. By kind it calls the fragment's static goBack (0),
 * openManageData (1) or acceptAll (any other value), passing the fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.updatedfirstrun.PrivacyPolicyFragment;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
	public final int kind;

	public final PrivacyPolicyFragment fragment;

	public PrivacyPolicyClickListener(PrivacyPolicyFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				PrivacyPolicyFragment.goBack(fragment, view);
				return;
			case 1:
				PrivacyPolicyFragment.openManageData(fragment, view);
				return;
			default:
				PrivacyPolicyFragment.acceptAll(fragment, view);
		}
	}
}
