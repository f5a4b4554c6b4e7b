/*
 * Pairs a track title with a verse-text wrapper from the audio text repository. Each wrapper
 * accessor returns null, or does nothing, when no wrapper was given.
 */
package quabevio.melvovio.audio.events;

import android.text.Spanned;

import quabevio.melvovio.audioV2.repos.AudioTextRepo;

public class AudioStatus {

    private final String trackTitle;
    private final AudioTextRepo.Companion.AudioTextWrapper wrapper;

    public AudioStatus(final AudioTextRepo.Companion.AudioTextWrapper wrapper, final String trackTitle) {
        this.wrapper = wrapper;
        this.trackTitle = trackTitle;
    }

    /**
     * Returns null instead of throwing when the status was built with a null wrapper.
     */
    public AudioTextRepo.Companion.AudioVerseData getAudioVerseData() {
        if(wrapper != null) {
            return wrapper.getData();
        }
        return null;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public Spanned getVerseText() {
        if(wrapper != null) {
            return wrapper.getText();
        }
        return null;
    }

    public AudioTextRepo.Companion.AudioTextWrapper getWrapper() {
        return wrapper;
    }

    /**
     * Passes the call to the wrapper, and is silently skipped when there is none.
     */
    public void voidText() {
        if(wrapper != null) {
            wrapper.voidText();
        }
    }
}
