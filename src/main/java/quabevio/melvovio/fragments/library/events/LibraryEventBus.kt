package quabevio.melvovio.fragments.library.events

import org.greenrobot.eventbus.EventBus

/**
 *  This EventBus will be used if you want to return results to Library
 */
object LibraryEventBus {

    /**
     * Volatile so a thread that skips the lock still sees a fully constructed bus.
     */
    @Volatile
    private var defaultInstance: EventBus? = null

    /**
     * Return a default EventBus instance
     *
     * @return Default instance
     */
    // Double-checked locking
    fun getDefault(): EventBus? {
        if (defaultInstance == null) {
            // Locks on the EventBus class object, so this shares its monitor with any other code
            // that locks on that class.
            synchronized(EventBus::class.java) {
                if (defaultInstance == null) {
                    defaultInstance = EventBus()
                }
            }
        }
        return defaultInstance
    }

}
