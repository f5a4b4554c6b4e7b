package quabevio.melvovio.fragments.updatedfirstrun.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The EventBus that first-run events are posted on and subscribed to, apart from EventBus.getDefault().
 */
public class FirstRunEventBus {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (FirstRunEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
