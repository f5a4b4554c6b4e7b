package quabevio.melvovio.UXControl.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus for the UI events of quabevio.melvovio.UXControl.events (toolbar, drawer, split window, dragger, ...).
 */
public class UXEventBus
{
	private static volatile EventBus defaultInstance;

	/** The bus these events are posted on, made on first use and kept apart from EventBus.getDefault(). */
	public static EventBus getDefault()
	{
		if (defaultInstance == null)
		{
			synchronized (UXEventBus.class)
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
