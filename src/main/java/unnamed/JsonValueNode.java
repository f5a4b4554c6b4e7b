package unnamed;

/**
 * A JSON node: its value, its JSON text and its type code.
 */
public interface JsonValueNode extends Listener {
    Object ToJsonValue();

    ComparableObject getValueNode();

    String toJsonString();

    int getValueType();
}
