/*
 * Static one-line wrappers around Android media metrics builders, track change event builders and
 * the configuration font weight field, each forwarding its arguments unchanged.
 */
package unnamed;

import android.content.res.Configuration;
import android.media.metrics.LogSessionId;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

public abstract class PlatformHelper
{
    /**
     * Compares with equals against the platform's no-session constant, so a null argument throws
     * NullPointerException.
     */
    public static boolean isLogSessionNone(LogSessionId forPlayer) {
        return forPlayer.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }

    public static void setLanguageRegion(TrackChangeEvent.Builder setLanguage, String identifier) {
        setLanguage.setLanguageRegion(identifier);
    }

    /**
     * Writes the public configuration field directly, since it has no setter.
     */
    public static void setFontWeightAdjustment(Configuration playedUntilEvent, int builderTimeSinceLastEvent) {
        playedUntilEvent.fontWeightAdjustment = builderTimeSinceLastEvent;
    }

    /**
     * Each builder setter here changes the builder in place, so several can be applied before it
     * is built.
     */
    public static void setStreamSource(PlaybackMetrics.Builder build, int val) {
        build.setStreamSource(val);
    }

    public static void setNetworkBytesRead(PlaybackMetrics.Builder playedUntilEvent, long hashCode) {
        playedUntilEvent.setNetworkBytesRead(hashCode);
    }

    public static void setAudioSampleRate(TrackChangeEvent.Builder setLanguage, int identifier) {
        setLanguage.setAudioSampleRate(identifier);
    }

    public static void setLanguage(TrackChangeEvent.Builder setLanguage, String identifier) {
        setLanguage.setLanguage(identifier);
    }
}
