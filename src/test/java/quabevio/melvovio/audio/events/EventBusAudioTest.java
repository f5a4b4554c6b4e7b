/*
 * Checks that an event posted on the audio bus reaches only the subscriber registered there. One
 * Listener class serves three instances, registered on the audio, default and plan buses. One
 * SleepTimerEvent goes to the audio bus, and each listener's count is checked. The finally block
 * unregisters all three, so no listener stays on buses that outlive the test.
 */
package quabevio.melvovio.audio.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.fragments.nrp.events.EventBusRP;

/** The audio events travel on their own bus: its subscribers get them, the other buses' don't. */
public class EventBusAudioTest {

    public static class Listener {
        final List<Object> received = new ArrayList<>();

        /**
         * Greenrobot's EventBus finds handlers by this annotation and by the type of the single
         * parameter, so only SleepTimerEvent posts land here; the handler method has to be public
         * for registration to find it.
         */
        @Subscribe
        public void onEvent(SleepTimerEvent event) {
            received.add(event);
        }
    }

    @Test
    public void audioEventsReachOnlyTheAudioBus() {
        // Both calls must return one instance, or a listener registered through one getDefault
        // result would miss posts made through another.
        assertSame(EventBusAudio.getDefault(), EventBusAudio.getDefault());
        Listener audio = new Listener();
        Listener global = new Listener();
        Listener plans = new Listener();
        EventBusAudio.getDefault().register(audio);
        EventBus.getDefault().register(global);
        EventBusRP.getDefault().register(plans);
        try {
            // The size checks follow the post directly, so they rely on delivery finishing before
            // post returns.
            EventBusAudio.getDefault().post(new SleepTimerEvent(true));
            assertEquals(1, audio.received.size());
            assertEquals(0, global.received.size());
            assertEquals(0, plans.received.size());
        } finally {
            EventBusAudio.getDefault().unregister(audio);
            EventBus.getDefault().unregister(global);
            EventBusRP.getDefault().unregister(plans);
        }
    }
}
