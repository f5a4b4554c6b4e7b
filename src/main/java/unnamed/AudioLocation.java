package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

/**
 * A position in an audio book: the product, the track number and the time offset in that track
 * (milliseconds), with the verse heard there when it is known.
 */
public class AudioLocation extends ReadingLocation {
    public long track;
    public long timeOffset;
    public otVerseLocation verseLocation;

    public AudioLocation(long productId, long track, long timeOffset) {
        super(productId);
        this.track = track;
        this.timeOffset = timeOffset;
    }

    /** An audio location is found by its track: the id the book's getTrack takes. */
    @Override
    public long getLocationId() {
        return this.track;
    }

    @Override
    public otVerseLocation getVerseLocation() {
        return this.verseLocation;
    }

    /** Audio has no words to point at. */
    @Override
    public otEPubWordLocation getWordLocation() {
        return null;
    }

    /** Audio has no position in an ePub spine. */
    @Override
    public PositionedLocation asPositioned() {
        return null;
    }

    @Override
    public boolean isWordBased() {
        return false;
    }

    @Override
    public void setVerseLocation(otVerseLocation location) {
        this.verseLocation = location;
    }

    /** Audio keeps no word position; a word location is not stored. */
    @Override
    public void setWordLocation(otEPubWordLocation location) {
        if (location != null && this.verseLocation == null) {
            this.verseLocation = location.getVerseLocation();
        }
    }

    @Override
    public boolean IsEqual(ComparableObject other) {
        AudioLocation location = ComparableObject.asType(other, AudioLocation.class);
        return location != null && location.productId == this.productId && location.track == this.track
                && location.timeOffset == this.timeOffset;
    }

    @Override
    public long GetHash(long updateValue) {
        return (this.productId * 31 + this.track) * 31 + this.timeOffset;
    }
}
