/*
 * Turns split-window bus events into Boolean emissions. It registers itself on construction and
 * sends true for each OpenSplitEvent and false for each CloseSplitEvent. Its owner must
 * unsubscribe it to stop delivery.
 */
package quabevio.melvovio.fragments.mainToolbar.repo

import quabevio.melvovio.UXControl.events.CloseSplitEvent
import quabevio.melvovio.UXControl.events.OpenSplitEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import kotlinx.coroutines.channels.ProducerScope
import org.greenrobot.eventbus.Subscribe

class StudyCenterListener(
    private val scope:ProducerScope<Boolean>
) {
    init {
        subscribe()
    }

    @Subscribe
    fun onEvent(event: OpenSplitEvent) {
        scope.trySend(true)
    }

    @Subscribe
    fun onEvent(event: CloseSplitEvent) {
        scope.trySend(false)
    }

    fun subscribe() {
        UXEventBus.getDefault().register(this)
    }

    fun unsubscribe() {
        UXEventBus.getDefault().unregister(this)
    }
}
