package quabevio.melvovio.fragments.updatedfirstrun.events;

import androidx.fragment.app.Fragment;

/**
 * Carries the fragment that raised the event.
 */
public class BaseEvent {
	private Fragment mFragment;

	public BaseEvent( Fragment fragment ) {
		mFragment = fragment;
	}

	/**
	 * GetFragment
	 * @return the fragment this was created from
	 */
	public Fragment getFragment() {
		return mFragment;
	}
}
