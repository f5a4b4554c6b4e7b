/*
 * Bridges the UX event bus into a Boolean flow. Building one registers it for SetRibbonStateMain
 * events, and each event's show flag goes to the producer scope until unsubscribe is called.
 */
package quabevio.melvovio.fragments.mainToolbar.repo

import quabevio.melvovio.UXControl.events.UXEventBus
import kotlinx.coroutines.channels.ProducerScope
import org.greenrobot.eventbus.Subscribe

class RibbonActiveListener(
    private val scope: ProducerScope<Boolean>
) {
    init {
        subscribe()
    }

    @Subscribe
    fun onEvent(event: MainToolbarRepo.Companion.SetRibbonStateMain) {
        scope.trySend(event.show)
    }

    fun subscribe() {
        UXEventBus.getDefault().register(this)
    }

    fun unsubscribe() {
        UXEventBus.getDefault().unregister(this)
    }
}
