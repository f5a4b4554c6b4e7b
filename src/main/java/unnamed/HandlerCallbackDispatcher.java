/*
 * Routes Handler messages to static methods on six owner classes: kind picks the class, target is
 * cast to it, and the method's boolean goes back to the Handler as whether the message was
 * handled. Both fields are final, so one instance serves one target and one route for its whole
 * life.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import androidx.compose.ui.graphics.layer.LayerManager;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource2;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.util.ListenerSet;

public final class HandlerCallbackDispatcher implements Handler.Callback {

    public final int kind;
    /**
     * Its runtime type must match the class that kind selects, or handleMessage throws
     * ClassCastException.
     */
    public final Object target;

    public HandlerCallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (kind) {
            case 0:
                return ConcatenatingMediaSource.b((ConcatenatingMediaSource) target, message);
            case 1:
                return ConcatenatingMediaSource2.b((ConcatenatingMediaSource2) target, message);
            case 2:
                return DownloadManager.a((DownloadManager) target, message);
            case 3:
                return LayerManager.b((LayerManager) target, message);
            case 4:
                return ListenerSet.b((ListenerSet) target, message);
            // Any kind outside 0 to 4, negatives included, lands here.
            default:
                return PlayerNotificationManager.a((PlayerNotificationManager) target, message);
        }
    }
}
