/*
 * Defers a video renderer event. run passes the stored dispatcher, count and elapsed milliseconds
 * to one of two static EventDispatcher methods.
 */
package unnamed;

import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class VideoEventRunnable implements Runnable {
    public final int kind;

    public final VideoRendererEventListener.EventDispatcher dispatcher;
    public final int count;
    public final long elapsedMs;

    /**
     * Putting count before elapsedMs selects kind 0, and the constructor with the swapped order
     * selects kind 1. Both take the same values and differ only in which dispatcher method they
     * reach.
     */
    public VideoEventRunnable(VideoRendererEventListener.EventDispatcher dispatcher, int count, long elapsedMs) {
        this.kind = 0;
        this.dispatcher = dispatcher;
        this.count = count;
        this.elapsedMs = elapsedMs;
    }

    public VideoEventRunnable(VideoRendererEventListener.EventDispatcher dispatcher, long elapsedMs, int count) {
        this.kind = 1;
        this.dispatcher = dispatcher;
        this.elapsedMs = elapsedMs;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> VideoRendererEventListener.EventDispatcher.a(dispatcher, count, elapsedMs);
            default -> VideoRendererEventListener.EventDispatcher.e(dispatcher, count, elapsedMs);
        }
    }
}
