/*
 * Holds one deferred call that does one of two jobs, set by which constructor built it. Built from
 * an analytics event time, it is a listener-set event: invoke(Object) passes a decoder-initialized
 * event (decoder name, timestamp and duration) to the AnalyticsListener it is given. Built from a
 * block cache, it is a no-argument action: invoke() compresses and encrypts a text block and
 * inserts it into the cache's "blocks" table. The fields are shared between the two jobs.
 * eventTime holds the event time or the cache, text holds the decoder name or the block content,
 * and the two longs hold either the timestamp and duration or the product and block ids.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import core.otBook.library.otLibrary;
import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.logging.otLogger;

public final class AnalyticsEventTask implements ListenerSet.Event, VoidAction {
    public final int selector;
    public final Object eventTime;
    public final CharSequence text;
    public final long productId;
    public final long blockId;

    /**
     * Analytics form: selector 0 gives the audio event and any other value gives the video event.
     * Under the ExoPlayer listener signatures, productId carries the initialized timestamp and
     * blockId the initialization duration.
     */
    public AnalyticsEventTask(AnalyticsListener.EventTime eventTime, String str, long productId, long blockId, int selector) {
        this.selector = selector;
        this.eventTime = eventTime;
        this.text = str;
        this.productId = productId;
        this.blockId = blockId;
    }

    @Override
    public void invoke(Object obj) {
        // Any selector other than 0 is the video event. The block-cache constructor sets 2, but that
        // object is used through invoke() with no argument.
        switch (this.selector) {
            case 0:
                // The cast assumes the listener set holds only AnalyticsListener instances; any
                // other object throws ClassCastException.
                AnalyticsListener analyticsListener = (AnalyticsListener) obj;
                String str = (String) this.text;
                long j = this.productId;
                // The collector's audio decoder event: the old three-argument form, then the new one.
                analyticsListener.onAudioDecoderInitialized((AnalyticsListener.EventTime) this.eventTime, str, this.blockId);
                analyticsListener.onAudioDecoderInitialized((AnalyticsListener.EventTime) this.eventTime, str, j, this.blockId);
                return;
            default:
                AnalyticsListener analyticsListener2 = (AnalyticsListener) obj;
                String str2 = (String) this.text;
                long j2 = this.productId;
                // The collector's video decoder event: the old three-argument form, then the new one.
                analyticsListener2.onVideoDecoderInitialized((AnalyticsListener.EventTime) this.eventTime, str2, this.blockId);
                analyticsListener2.onVideoDecoderInitialized((AnalyticsListener.EventTime) this.eventTime, str2, j2, this.blockId);
                return;
        }
    }

    // Writes an encrypted text block to the block cache
    public AnalyticsEventTask(BlockCache blockCache, long productId, long blockId, OtString content) {
        this.selector = 2;
        this.eventTime = blockCache;
        this.productId = productId;
        this.blockId = blockId;
        this.text = content;
    }

    /**
     * Writes only when all of these hold: the cache is enabled, the device is not flagged
     * small-memory, the product is found in the library with loaded content, and the book metadata
     * does not disable the block cache. If any check fails, it returns without logging.
     */
    @Override
    public void invoke() {
        BlockCache blockCache = (BlockCache) this.eventTime;
        long productId = this.productId;
        long blockId = this.blockId;
        OtString otString = (OtString) this.text;
        LazyValue lazyValue = BlockCache.instanceHolder;
        if (blockCache.IsEnabled() && !blockCache.smallMemoryDevice) {
            LibraryProduct document = otLibrary.getInstance().getDocument(productId);
            Book content = document == null ? null : document.getContent();
            if (content != null) {
                BookMetadata book = content.getBook();
                // A null book is treated like a disabled cache, so nothing is written.
                if (book != null ? !book.isDisableBlockCache() : false) {
                    ByteStore2 drmKey = document.hasDrmViolation() ? content.getDrmKey() : new ByteStore2(new MutableText("abcdefghijklmnopqrstuvwxyzabcdef"));
                    // Without a key the block is dropped and no warning is logged.
                    if (drmKey != null) {
                        AesCrypto aesCrypto = new AesCrypto(drmKey, true);
                        ByteStore2 encryptData;
                        // The text is compressed before it is encrypted. Dispose() runs in
                        // finally, so the crypto object is released even if encryption throws, and
                        // the exception still propagates.
                        try {
                            encryptData = aesCrypto.encryptData(new ByteStore2(otString).compress());
                        } finally {
                            aesCrypto.Dispose();
                        }
                        SettingsMap settingsMap = new SettingsMap();
                        settingsMap.putId(productId, "product_id");
                        settingsMap.putId(blockId, "block_id");
                        settingsMap.putBytes("content", encryptData);
                        // Holding the cache lock makes the open, the existence check and the
                        // insert one step, so two of these tasks for the same product and block
                        // cannot both insert.
                        synchronized (blockCache.lock) {
                            // A block already in the cache is skipped silently, and a failed
                            // openDatabase() also logs nothing. Only an insert that returns 0 or
                            // less produces the warning.
                            if (blockCache.openDatabase() && !blockCache.hasBlock(productId, blockId) && blockCache.database.Insert("blocks", settingsMap) <= 0) {
                                otLogger.Instance().LogWarning(String.format("Block cache failed to write file for product %1$d block %2$d", Long.valueOf(productId), Long.valueOf(blockId)));
                            }
                        }
                    }
                }
            }
        }
    }
}
