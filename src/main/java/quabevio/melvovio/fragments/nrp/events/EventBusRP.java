package quabevio.melvovio.fragments.nrp.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus on which the reading plans' events (plan created, started, reminders, goals) are posted and subscribed to.
 */
public class EventBusRP {

	private static volatile EventBus sDefault;

	public static EventBus getDefault() {
		EventBus bus = sDefault;
		if (bus == null) {
			synchronized (EventBusRP.class) {
				bus = sDefault;
				if (bus == null) {
					bus = sDefault = new EventBus();
				}
			}
		}
		return bus;
	}
}
