/*
 * Holds criteria for matching a word location. The constructor throws otArgumentException when
 * matchType is 0, and when source is 0 with any matchType other than 1. The location is stored as
 * returned by otEPubWordLocation.copy.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentException;

public final class WordMatchCriteria extends BaseRecord {
    public final otEPubWordLocation location;
    public final int matchType;
    public final int source;

    public WordMatchCriteria(otEPubWordLocation wordLocation, int matchType, int source) {
        if (matchType == 0) {
            throw new otArgumentException("matchType", "Match type must be specified");
        }
        // With matchType 1, source may be 0; every other non-zero matchType needs a non-zero
        // source.
        if (source == 0 && matchType != 1) {
            throw new otArgumentException("source", "Source must be specified when the match type is not BCV snap");
        }
        this.location = otEPubWordLocation.copy(wordLocation);
        this.matchType = matchType;
        this.source = source;
    }
}
