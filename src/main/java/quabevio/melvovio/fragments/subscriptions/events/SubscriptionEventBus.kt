package quabevio.melvovio.fragments.subscriptions.events

import org.greenrobot.eventbus.EventBus

/**
 * A separate, lazily created EventBus instance used for subscription events
 * instead of the default EventBus.
 */
object SubscriptionEventBus {

    @Volatile private var defaultInstance //singleton
            : EventBus? = null
    /**
     * Double-checked creation: the volatile field plus the second null check inside the lock
     * ensure only one EventBus is ever created.
     */
    fun getDefault(): EventBus? {
        if (defaultInstance == null) {
            synchronized(EventBus::class.java) {
                if (defaultInstance == null) {
                    defaultInstance = EventBus()
                }
            }
        }
        return defaultInstance
    }
}
