/*
 * Checks that the app's five custom EventBus singletons and greenrobot's default bus are separate
 * buses. Each of the six takes one turn as poster. On each turn, a fresh Listener is registered on
 * every bus and one CloseSplitEvent is posted, and only the poster's listener may receive it.
 * Listeners are unregistered in a finally block, so a failed turn leaves no subscriber behind for
 * the next one.
 */
package quabevio.melvovio.UXControl.events;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;

/** Each of the UI buses is one instance of its own: a post reaches the subscribers of that bus only. */
public class UIEventBusesTest {

    public static class Listener {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onEvent(CloseSplitEvent event) {
            received.add(event);
        }
    }

    @Test
    public void eachBusDeliversOnlyItsOwnPosts() {
        EventBus[] buses = {UXEventBus.getDefault(), ReadingModeBus.getDefault(), EventBus2.getDefault(),
                KeyBoardEventBus.getDefault(), LoginEventBus.getDefault(), EventBus.getDefault()};
        for (EventBus poster : buses) {
            List<Listener> listeners = new ArrayList<>();
            for (EventBus bus : buses) {
                Listener listener = new Listener();
                // A fresh listener on each turn keeps events from earlier turns out of the counts.
                bus.register(listener);
                listeners.add(listener);
            }
            try {
                poster.post(new CloseSplitEvent());
                // A post that leaked to another bus would show up as a non-zero count at that
                // bus's listener.
                for (int i = 0; i < buses.length; i++)
                    assertEquals(buses[i] == poster ? 1 : 0, listeners.get(i).received.size());
            } finally {
                for (int i = 0; i < buses.length; i++) buses[i].unregister(listeners.get(i));
            }
        }
    }
}
