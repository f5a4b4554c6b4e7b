/*
 * Hosts the notification settings screen inside this app's fragment container. Its view is an
 * empty layout into which a settings fragment is added by tag through the activity's platform
 * fragment manager. A generic toolbar with a back button carries the message-settings title.
 * onDestroyView removes the tagged settings fragment again, as long as the activity is still
 * alive.
 */
package quabevio.melvovio.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;

import com.melvovio.bible.ui.settings.NotificationSettingsFragment;

public class NotificationSettingsContainerFragment extends OTFragment {

	/**
	 * Links the add in onCreateView to the lookups that remove the fragment.
	 */
	private static final String SETTINGS_TAG = "notification_settings";

	@Override
	public RelativeLayout getOverrideToolBar() {
		return null;
	}

	@Override
	public void onBackPressed() {
		getContainer().pop(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notification_settings_container, container, false);

		NotificationSettingsFragment fragment = new NotificationSettingsFragment();

		FragmentManager fm = this.requireActivity().getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment old = fm.findFragmentByTag(SETTINGS_TAG);
		// Removal and add share one transaction, so a copy left from an earlier view is replaced
		// rather than stacked.
		if (old != null) transaction.remove(old);
		transaction.add(R.id.container, fragment, SETTINGS_TAG);
		transaction.commit();
		
		// The generic toolbar layout is used only when no toolbar layout was set beforehand.
		if (mToolbarID == 0) mToolbarID = R.layout.nux_toolbar_generic_no_options;

		mToolbarView = inflater.inflate(mToolbarID, null);
		
		mToolbarBack = mToolbarView.findViewById(R.id.back);
		mToolbarBack.setOnClickListener(view -> onBackPressed());
		
		BaseTextView tv = mToolbarView.findViewById(R.id.note_title);
		if (inActivity()) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setFamilyAndStyle("SourceSansPro", "regular");
		}
		
		tv.setText(getString(R.string.message_settings));
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Skipped once the activity is destroyed; commitAllowingStateLoss lets the removal proceed
		// even after state has been saved.
		if (!requireActivity().isDestroyed()) {
			FragmentManager fm = requireActivity().getFragmentManager();
			Fragment old = fm.findFragmentByTag(SETTINGS_TAG);
			if (old != null) fm.beginTransaction().remove(old).commitAllowingStateLoss();
		}
	}

	@Override
	public void reset() {
	}
}
