/*
 * A deferred action that refreshes the phrase start or end on one annotation location, chosen by
 * isStart. If AnnotationLocation.refreshPhrases returns false, it logs an error with the location
 * id.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

public final class PhraseRangeSetter implements VoidAction {
    public final long locationId;
    public final boolean isStart;

    public PhraseRangeSetter(final long locationId, final boolean isStart) {
        this.locationId = locationId;
        this.isStart = isStart;
    }

    @Override
    public final void invoke() {
        final long a = this.locationId;
        if (!AnnotationLocation.refreshPhrases(a, this.isStart)) {
            otLogger.Instance().LogError(OtString.format("Failed to set phrase start/end on annotation location %1$d", Long.valueOf(a)));
        }
    }
}
