package unnamed;

import quabevio.melvovio.ForgroundBackgroundTracker;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.tasks.ResultRunnable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.ListenerSet;

/**
 * One class serving many callback interfaces. kind picks the branch inside each method, so an
 * instance must be built with the kind its use site expects, or a cast will fail at runtime.
 */
public final class MultiDispatcher implements
        Consumer,
        ListenerSet.Event, Callback,
        AsyncRunnable, ResultRunnable
{
    public final int kind;

    public MultiDispatcher(int kind) {
        this.kind = kind;
    }
    /**
     * Kinds 1 to 3 expect a DRM event dispatcher; any other kind does nothing.
     */
    @Override
    public void accept(Object throwable) {
        switch(kind){
            case 1 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysRestored();
            case 2 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysRemoved();
            case 3 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysLoaded();
        };
    }
    /**
     * Kind 17 expects a Player.Listener; any other kind does nothing.
     */
    @Override
    public void invoke(Object firebaseExceptionFirebaseApiNotAvailableException) {
        switch(kind){
            case 17 -> ((Player.Listener) firebaseExceptionFirebaseApiNotAvailableException).onRenderedFirstFrame();
        };
    }

    @Override
    public void run(Object obj) {
        ForgroundBackgroundTracker.consume(obj);
    }

    @Override
    public Object run() {
        return ForgroundBackgroundTracker.reportSession();
    }
}
