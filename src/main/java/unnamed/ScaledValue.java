/*
 * Stores a single float taken from the constructor's second argument, and offers a static test of
 * a library document's categories and flags.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class ScaledValue extends ComparableObject {
    public final float value;

    public ScaledValue(float f, float f2) {
        this.value = f2;
    }

    /**
     * Returns false for an unknown id, a bible or dictionary, or a document with feature flag bit
     * 512 set; otherwise it returns true.
     */
    public static boolean isGeneralBook(long j) {
        Book productById = otLibrary.getInstance().getDocumentInfo(j);
        if (productById == null || productById.hasCategory("bible") || productById.hasCategory("dictionary") || (productById.getFeatureFlags() & 512) != 0) {
            return false;
        }
        return true;
    }
}
