package unnamed;

/**
 * The trial store handed to PaidFeatureManager (ObjectFactory2 kind 23). The manager itself reads
 * and writes trials.json, so nothing is asked of the store.
 */
public final class TrialStore {
}
