package quabevio.melvovio.util.keyboard.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus for the keyboard and window events of quabevio.melvovio.util.keyboard.events.
 */
public class KeyBoardEventBus
{
	private static volatile EventBus defaultInstance;

	/** The bus these events are posted on, made on first use and kept apart from EventBus.getDefault(). */
	public static EventBus getDefault()
	{
		if (defaultInstance == null)
		{
			synchronized (KeyBoardEventBus.class)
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
