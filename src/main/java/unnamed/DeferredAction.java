/*
 * Runnable that, when run, passes its ConsentSettings target to Settings.invokeConsentRegion;
 * action chooses a branch, but every branch makes that same call.
 */
package unnamed;


import com.melvovio.bible.ui.settings.Settings;

public final class DeferredAction
	implements Runnable
	{

	public final void run()
		{
		switch (action)
			{
			case 0: 
				Settings.invokeConsentRegion(target);
				break;
			case 1: 
				Settings.invokeConsentRegion(target);
				break;
			default: 
				Settings.invokeConsentRegion(target);
				break;
			}
		}
	

	public DeferredAction(ConsentSettings where, int what)
		{
		action = what;
		target = where;
		}
	

	public final int action;


	public final ConsentSettings target;
	}
