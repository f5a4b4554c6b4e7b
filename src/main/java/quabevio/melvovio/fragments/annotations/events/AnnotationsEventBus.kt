package quabevio.melvovio.fragments.annotations.events

import org.greenrobot.eventbus.EventBus

object AnnotationsEventBus {
    // EventBus created lazily on the first call to getDefault
    @Volatile
    private var defaultInstance: EventBus? = null

    fun getDefault(): EventBus? {
        if (defaultInstance == null) {
            // Double-checked locking: the second null check inside the lock stops two threads that
            // both saw null from each creating a bus, and @Volatile makes the new instance
            // visible.
            synchronized(EventBus::class.java) { if (defaultInstance == null) defaultInstance = EventBus() }
        }
        return defaultInstance
    }
}
