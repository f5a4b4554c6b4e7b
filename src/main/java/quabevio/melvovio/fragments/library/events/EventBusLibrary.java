package quabevio.melvovio.fragments.library.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus that library item events are posted on and subscribed to, apart from EventBus.getDefault().
 */
public class EventBusLibrary {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBusLibrary.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
