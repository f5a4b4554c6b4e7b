package quabevio.melvovio.util.events;

import org.greenrobot.eventbus.EventBus;

/**
 * A second bus, beside ReadingModeBus, that the fragment hosts and OTFragment register on.
 */
public class EventBus2
{
	private static volatile EventBus defaultInstance;

	/** The bus these events are posted on, made on first use and kept apart from EventBus.getDefault(). */
	public static EventBus getDefault()
	{
		if (defaultInstance == null)
		{
			synchronized (EventBus2.class)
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
