package unnamed;

/**
 * A named JSON node with a size.
 */
public interface JsonConvertible2 extends Listener {
    Object ToJsonValue();

    ComparableObject getValueNode();

    String getName2();

    int getSize();
}
