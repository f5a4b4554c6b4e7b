/*
 * An immutable event carrying a type code, a product id and a progress range. Each is set once by
 * the constructor and read through its own getter; the range is stored exactly as passed.
 */
package quabevio.melvovio.UXControl.events;

import unnamed.ProgressRange;

/**
 *    Typed event sent to UXEventBus when reading progress changes.
 **/

public class ReadingProgressEvent {
	public ReadingProgressEvent(int _type, long _productId, ProgressRange _progress) {
        mType = _type;
	    mProductId = _productId;
        mProgress = _progress;
	}

    private final int mType;

    public int getType() {
        return mType;
    }

    private final long mProductId;

    public long getProductId() {
        return mProductId;
    }

    private final ProgressRange mProgress;

    public ProgressRange getProgress() {
        return mProgress;
    }
}
