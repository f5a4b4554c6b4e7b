/*
 * Forwards verse-label text from the UX event bus into a String flow for one window id,
 * registering on construction and staying subscribed until unsubscribe.
 */
package quabevio.melvovio.fragments.mainToolbar.repo

import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.events.VerseChangeEvent
import kotlinx.coroutines.channels.ProducerScope
import org.greenrobot.eventbus.Subscribe

class VerseChooserListener(
    private val windowId: Int,
    private val scope: ProducerScope<String>
) {
    init {
        subscribe()
    }

    @Subscribe
    fun onEvent(event: MainToolbarRepo.Companion.UpdateVerseChooserText) {
        // This event carries no window id, so only the listener for window 1 forwards it; the
        // others ignore it.
        if (windowId == 1) {
            scope.trySend(event.text)
        }
    }

    @Subscribe
    fun onEvent(event: VerseChangeEvent) {
        // The event's type is matched against this window id, so it picks both the target window
        // and the text format.
        if (windowId == event.type) {

            // Types 7 and 11 show a verse range instead of a single reference
            val newText =
                if (event.type != 7 && event.type != 11) event.asText else event.asTextRange

            scope.trySend(newText!!)
        }
    }

    fun subscribe() {
        UXEventBus.getDefault().register(this)
    }

    fun unsubscribe() {
        UXEventBus.getDefault().unregister(this)
    }
}
