/*
 * Builds no threads itself: it passes each runnable to the static method d of
 * DefaultHeartBeatController and returns the Thread it gets back.
 */
package unnamed;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.util.concurrent.ThreadFactory;

public final class HeartBeatThreadFactory implements ThreadFactory {
    public HeartBeatThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return DefaultHeartBeatController.d(runnable);
    }
}
