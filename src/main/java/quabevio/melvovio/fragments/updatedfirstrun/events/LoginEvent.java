/*
 * Event that carries only the fragment it was created from.
 */
package quabevio.melvovio.fragments.updatedfirstrun.events;

import androidx.fragment.app.Fragment;

/**
 * LoginEvent object
 */
public class LoginEvent extends BaseEvent {

	public LoginEvent(Fragment fragment) {
		super(fragment);
	}
}
