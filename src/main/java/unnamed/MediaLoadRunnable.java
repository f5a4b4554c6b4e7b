/*
 * Captures one media load event so it can run later as a Runnable. It holds the listener, the load
 * info, the media data and a kind. When run, it reports the event to the listener with the window
 * index and media period id taken from the dispatcher at that moment.
 */
package unnamed;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

public final class MediaLoadRunnable implements Runnable {
   @Override
   public final void run() {
      // Kind 0 reports the load as started, kind 1 as completed, and any other value as canceled.
      switch(this.kind) {
      case 0:
         this.listener.onLoadStarted(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.info, this.data);
         return;
      case 1:
         this.listener.onLoadCompleted(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.info, this.data);
         return;
      default:
         this.listener.onLoadCanceled(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.info, this.data);
      }
   }

   public MediaLoadRunnable(MediaSourceEventListener.EventDispatcher dispatcher, MediaSourceEventListener listener, LoadEventInfo info, MediaLoadData data, int kind) {
      this.kind = kind;
      this.dispatcher = dispatcher;
      this.listener = listener;
      this.info = info;
      this.data = data;
   }

   public final int kind;
   public final MediaSourceEventListener.EventDispatcher dispatcher;
   public final MediaSourceEventListener listener;
   public final LoadEventInfo info;
   public final MediaLoadData data;
}
