package quabevio.melvovio.audio.readingplans.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus on which the audio reading plans' events are posted and subscribed to.
 */
public class EventBusAudioReadingPlans {

	private static volatile EventBus sDefault;

	public static EventBus getDefault() {
		EventBus bus = sDefault;
		if (bus == null) {
			synchronized (EventBusAudioReadingPlans.class) {
				bus = sDefault;
				if (bus == null) {
					bus = sDefault = new EventBus();
				}
			}
		}
		return bus;
	}
}
