/*
 * Lazily creates a single shared EventBus, returned by default.
 */
package quabevio.melvovio.fragments.accountStatus.events

import org.greenrobot.eventbus.EventBus

object AccountStatusEventBus {

    @Volatile
    private var defaultInstance: EventBus? = null

    val default: EventBus?
        get() {
            if (defaultInstance == null) {
                synchronized(EventBus::class.java) {
                    // Rechecked under the lock so racing threads create only one bus.
                    if (defaultInstance == null) {
                        defaultInstance = EventBus()
                    }
                }
            }
            return defaultInstance
        }
}
