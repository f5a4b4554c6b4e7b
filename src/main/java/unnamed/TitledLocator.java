package unnamed;

/**
 * Listener that exposes a byte store and a title.
 */
public interface TitledLocator extends Listener {
    ByteStore getByteStore();

    String getTitle();
}
