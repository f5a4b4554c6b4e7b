package quabevio.melvovio.iap.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus that in-app purchase events are posted on and subscribed to, apart from EventBus.getDefault().
 */
public class EventBusIap {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBusIap.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
