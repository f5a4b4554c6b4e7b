package unnamed;

/**
 * A request body: its bytes and its content type.
 */
public interface TitledLocator extends Listener {
    ByteStore getBytes();

    String getContentType();
}
