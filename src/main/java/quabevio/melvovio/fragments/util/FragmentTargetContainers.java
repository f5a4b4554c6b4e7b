package quabevio.melvovio.fragments.util;

import quabevio.melvovio.R;

/**
 * Target containers available.
 * This is given to fragments to identify where they will live.
 */
public class FragmentTargetContainers {

	private FragmentTargetContainers() {}

	/**
	 * The bundle key that maps to the target container
	 */
	public static String TargetKey = "TargetKey";

	/**
	 * Controlled by Activity (unknown at compile by the fragment)
	 */
	public static final int ACTIVITY 	= R.id.activity_fragment_container;

	/**
	 * Controlled by Fragment
	 */
	public static final int POPUP 		= R.id.fragment_container;

	/**
	 * Controlled by DialogFragment
	 */
	public static final int DIALOG 		= R.id.dialog_fragment_container;

	/**
	 * The container of a reading window's fragments: window 2 is the split window, any other
	 * window is the main one.
	 */
	public static int getContainerFromWindowID(int windowID) {
		return windowID == 2 ? R.id.split_window_fragment_container : R.id.main_window_fragment_container;
	}
}
