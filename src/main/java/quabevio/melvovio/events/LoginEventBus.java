package quabevio.melvovio.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus for login and account events (LoginSuccessEvent is posted sticky).
 */
public class LoginEventBus
{
	private static volatile EventBus defaultInstance;

	/** The bus these events are posted on, made on first use and kept apart from EventBus.getDefault(). */
	public static EventBus getDefault()
	{
		if (defaultInstance == null)
		{
			synchronized (LoginEventBus.class)
			{
				if (defaultInstance == null)
				{
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}
}
