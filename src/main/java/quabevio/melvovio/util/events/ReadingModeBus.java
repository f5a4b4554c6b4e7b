package quabevio.melvovio.util.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus on which reading-mode (theme) changes are posted as ReadingModeEvent.
 */
public class ReadingModeBus
{
	private static volatile EventBus defaultInstance;

	/** The bus these events are posted on, made on first use and kept apart from EventBus.getDefault(). */
	public static EventBus getDefault()
	{
		if (defaultInstance == null)
		{
			synchronized (ReadingModeBus.class)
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
