package quabevio.melvovio.audio.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus on which the audio player's events (player state, errors, sleep timer, downloads) are posted and subscribed to.
 */
public class EventBusAudio {

	private static volatile EventBus sDefault;

	public static EventBus getDefault() {
		EventBus bus = sDefault;
		if (bus == null) {
			synchronized (EventBusAudio.class) {
				bus = sDefault;
				if (bus == null) {
					bus = sDefault = new EventBus();
				}
			}
		}
		return bus;
	}
}
