/*
 * A Listener that resolves a ProductStateChecker from a ManifestInputReader.
 */
package unnamed;

public interface ItemProvider extends Listener {
    ProductStateChecker resolve(ManifestInputReader reader);
}
