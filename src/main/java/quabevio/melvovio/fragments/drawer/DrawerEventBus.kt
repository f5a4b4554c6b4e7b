/*
 * Holds one lazily created EventBus that all callers share, separate from the library's
 * EventBus.getDefault() instance.
 */
package quabevio.melvovio.fragments.drawer

import org.greenrobot.eventbus.EventBus

object DrawerEventBus {
    private val defaultInstance: EventBus by lazy { EventBus() }

    val default: EventBus
        get() = defaultInstance
}
