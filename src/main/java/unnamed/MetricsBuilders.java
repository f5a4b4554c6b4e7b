/*
 * Static helpers that set single fields on the Android media metrics builders for track-change,
 * playback-metrics, playback-error and playback-state events, or create new error and state
 * builders. Each setter passes its argument through unchanged, except the player name and version
 * helpers, which write fixed values. Those two helpers and the two factory methods return a
 * builder; the rest return nothing.
 */
package unnamed;

import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public abstract class MetricsBuilders {

    /**
     * Width of the track's video format, passed unchecked.
     */
    public static void setWidth(TrackChangeEvent.Builder builder, int width)
    {
        builder.setWidth(width);
    }

    public static void setCodecName(TrackChangeEvent.Builder builder, String codecName)
    {
        builder.setCodecName(codecName);
    }

    public static void setHeight(TrackChangeEvent.Builder builder, int height)
    {
        builder.setHeight(height);
    }

    /**
     * Audio channel count, passed through as an int.
     */
    public static void setChannelCount(TrackChangeEvent.Builder builder, int channelCount)
    {
        builder.setChannelCount(channelCount);
    }

    /**
     * Returns a fresh builder on each call; no builder is cached.
     */
    public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder()
    {
        return new PlaybackErrorEvent.Builder();
    }

    /**
     * Writes the fixed name "ExoPlayerLib" and replaces any name set earlier; returns the same
     * builder so calls can chain.
     */
    public static PlaybackMetrics.Builder setPlayerName(PlaybackMetrics.Builder builder)
    {
        return builder.setPlayerName("ExoPlayerLib");
    }

    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder()
    {
        return new PlaybackStateEvent.Builder();
    }

    public static void setStreamType(PlaybackMetrics.Builder builder, int streamType)
    {
        builder.setStreamType(streamType);
    }

    /**
     * The duration is taken as milliseconds, as setMediaDurationMillis expects.
     */
    public static void setMediaDuration(PlaybackMetrics.Builder builder, long durationMs)
    {
        builder.setMediaDurationMillis(durationMs);
    }

    /**
     * Sets TRACK_STATE_OFF; setTrackStateActive is the matching call that sets TRACK_STATE_ON.
     */
    public static void setTrackStateHidden(TrackChangeEvent.Builder builder)
    {
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
    }

    public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate)
    {
        builder.setVideoFrameRate(frameRate);
    }

    /**
     * The reason code is passed unchecked; the caller supplies a value that TrackChangeEvent
     * accepts.
     */
    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int reason)
    {
        builder.setTrackChangeReason(reason);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder builder, String containerMimeType)
    {
        builder.setContainerMimeType(containerMimeType);
    }

    /**
     * Writes a fixed version string, so the reported player version changes only by editing this
     * line.
     */
    public static PlaybackMetrics.Builder setPlayerVersion(PlaybackMetrics.Builder builder)
    {
        return builder.setPlayerVersion("2.18.7");
    }

    public static void setPlaybackType(PlaybackMetrics.Builder builder, int playbackType)
    {
        builder.setPlaybackType(playbackType);
    }

    public static void setTrackStateActive(TrackChangeEvent.Builder builder)
    {
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
    }

    public static void setBitrate(TrackChangeEvent.Builder builder, int bitrate)
    {
        builder.setBitrate(bitrate);
    }

    public static void setSampleMimeType(TrackChangeEvent.Builder builder, String sampleMimeType)
    {
        builder.setSampleMimeType(sampleMimeType);
    }
}
