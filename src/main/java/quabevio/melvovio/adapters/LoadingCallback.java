package quabevio.melvovio.adapters;

/**
 * Notified when an adapter starts or finishes loading its items.
 */
public interface LoadingCallback {
    /**
     * True when a load starts, false when its results are applied.
     */
    void onLoading(boolean startedLoading);
}
