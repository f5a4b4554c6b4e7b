/*
 * Defers a DRM session event to a later run. run passes the stored dispatcher and listener to one
 * of four static EventDispatcher methods, chosen by kind.
 */
package unnamed;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;

public final class DrmEventRunnable implements Runnable {
    public final int kind;

    public final DrmSessionEventListener.EventDispatcher dispatcher;
    public final DrmSessionEventListener listener;

    public DrmEventRunnable(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Kinds 0 to 2 map to fixed targets, and every other value falls to the last branch.
        switch (kind) {
            case 0 -> DrmSessionEventListener.EventDispatcher.b(this.dispatcher, this.listener);
            case 1 -> DrmSessionEventListener.EventDispatcher.c(this.dispatcher, this.listener);
            case 2 -> DrmSessionEventListener.EventDispatcher.a(this.dispatcher, this.listener);
            default -> DrmSessionEventListener.EventDispatcher.f(this.dispatcher, this.listener);
        }
    }
}
