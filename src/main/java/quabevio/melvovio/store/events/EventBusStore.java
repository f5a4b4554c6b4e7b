package quabevio.melvovio.store.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus that store events are posted on and subscribed to, apart from EventBus.getDefault().
 */
public class EventBusStore {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBusStore.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
