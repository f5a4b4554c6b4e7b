/*
 * Settings fragment for the exit screen that gives SettingsFragment the exit_settings XML and
 * storage_values array with no resource map; a changed preference calls setDefault, which does
 * nothing here.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

public class ExitFragment extends SettingsFragment {

	@Override
	public int getXmlResourceId() {
		return R.xml.exit_settings;
	}

	@Override
	public int getSettingsArrayResourceId() {
		return R.array.storage_values;
	}

	@Override
	public SparseIntArray getResourceMap() {
		return null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setDefault(key);
	}

	@Override
	public void setDefault(String key) {}
}
