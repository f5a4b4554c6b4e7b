/*
 * Lazily creates one process-wide EventBus with double-checked locking; @Volatile makes the
 * instance written inside the lock visible to threads that check outside it.
 */
package quabevio.melvovio.fragments.urltest

import org.greenrobot.eventbus.EventBus

object OTURLTestEventBus {
    @Volatile private var defaultInstance: EventBus? = null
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
