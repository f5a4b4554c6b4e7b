/*
 * ExoPlayer time bar that also posts each position update on the audio event bus, paired with the
 * last duration it was given.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.util.AttributeSet;

import quabevio.melvovio.audio.events.EventBusAudio;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class CustomTimeBar extends DefaultTimeBar {
    public CustomTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private long mCachedDuration;

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);

        // Cached because setPosition receives only the position; it stays 0 until setDuration is
        // first called.
        mCachedDuration = duration;
    }

    @Override
    public void setPosition(long position) {
        super.setPosition(position);

        EventBusAudio.getDefault().post(new PositionChanged(position, mCachedDuration));
    }

    public static class PositionChanged {

        public long position;
        public long duration;

        public PositionChanged(long position, long duration) {
            this.position = position;
            this.duration = duration;
        }
    }
}
