package quabevio.melvovio.fragments.util;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.OTFragmentInterface;

import java.lang.ref.WeakReference;

/**
 * Track the most recently focused Fragment
 */
public class FragmentTracker {

	/**
	 * Held weakly so tracking a fragment does not keep it alive after it is destroyed.
	 */
	private WeakReference<Fragment> mFragment 	= null;
	private static FragmentTracker instance;

	/**
	 * Lazily created without locking, so it should be called from one thread.
	 */
	public static FragmentTracker getInstance() {
		if (instance == null)
			instance = new FragmentTracker();
		return instance;
	}

	private FragmentTracker() {
	}

	/**
	 * @return the container that the last fragment is focused on, or 0
	 */
	public int focusedContainer() {
		// Returns 0 when nothing is tracked, the fragment was collected, or it is not an
		// OTFragmentInterface.
		if( mFragment != null ) {
			Fragment fragment = mFragment.get();
			if( fragment != null ) {
				if( fragment instanceof OTFragmentInterface ) {
					int done = ( (OTFragmentInterface) fragment ).getTargetContainer();
					return( done );
				}
			}
		}
		return( 0 );
	}

	/**
	 * Get the current fragment
	 * @return the tracked fragment, or null
	 */
	public Fragment getCurrent() {
		if( mFragment == null )
			return( null );
		return( mFragment.get() );
	}

	/**
	 * Set the current fragment
	 * @param fragment to track focus for
	 */
	public void postCurrent( Fragment fragment ) {
		// Replaces the previous fragment; passing null makes getCurrent return null.
		mFragment = new WeakReference<Fragment>( fragment );
	}
}
