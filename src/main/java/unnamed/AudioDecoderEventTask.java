/*
 * Runnable that hands one set of decoder counters to an audio renderer event dispatcher. It picks
 * one of two static dispatcher entry points by an integer kind fixed at construction.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public final class AudioDecoderEventTask implements Runnable {
    public final int kind;
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final DecoderCounters counters;

    public AudioDecoderEventTask(AudioRendererEventListener.EventDispatcher eventDispatcher, DecoderCounters decoderCounters, int i) {
        this.kind = i;
        this.dispatcher = eventDispatcher;
        this.counters = decoderCounters;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 takes the first entry point; every other value, including negatives, falls
        // through to the second.
        switch (this.kind) {
            case 0:
                AudioRendererEventListener.EventDispatcher.e(this.dispatcher, this.counters);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.i(this.dispatcher, this.counters);
                return;
        }
    }
}
