/*
 * Defers a renderer event dispatch that carries a name, a timestamp and an elapsed time in
 * milliseconds. Kind 0 sends them to the audio EventDispatcher's j, and every other kind to the
 * video EventDispatcher's h.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class EventDispatchRunnable implements Runnable {
    public final long elapsedMs;
    public final String name;
    public final Object target;
    public final long timestamp;
    public final int kind;

    /**
     * The target's class must match the kind, audio for 0 and video otherwise, or run throws
     * ClassCastException. timestamp comes before elapsedMs both here and in the calls.
     */
    public EventDispatchRunnable(Object target, String name, long timestamp, long elapsedMs, int kind) {
        this.kind = kind;
        this.target = target;
        this.name = name;
        this.timestamp = timestamp;
        this.elapsedMs = elapsedMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object target = this.target;
        switch (kind)
        {
            case 0:
                AudioRendererEventListener.EventDispatcher.j((AudioRendererEventListener.EventDispatcher)target, this.name, this.timestamp, this.elapsedMs);
                break;

            default:
                VideoRendererEventListener.EventDispatcher.h((VideoRendererEventListener.EventDispatcher)target, this.name, this.timestamp, this.elapsedMs);
                break;
        }
    }
}
