/*
 * Keeps one process-wide record of the focused fragment and its container type in static fields,
 * which getFocused copies into an immutable Data snapshot.
 */
package quabevio.melvovio.util;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTListFragment;

public class UniversalFocusManager {

	private static Fragment mFragment = null;
	private static int mType = 0;

	public static Data getFocused() {
		return new Data(mFragment, mType);
	}

	public static void setFocused(final Fragment focus) {
		mFragment = focus;

		// A fragment of any other type replaces the stored fragment but leaves the previous type
		// in place.
		if (focus instanceof OTFragment) {
			mType = ((OTFragment) focus).getTargetContainer();
		}
		else if (focus instanceof OTListFragment) {
			mType = ((OTListFragment) focus).getTargetContainer();
		}

	}

	public static class Data {
		private final Fragment mFragment;
		private final int mType;

		public Data(Fragment fragment, int type) {
			mFragment = fragment;
			mType = type;
		}

		public Fragment getFragment() {
			return mFragment;
		}

		public int getType() {
			return mType;
		}

	}

}
