package unnamed;

/**
 * An error reported by the sync server in place of an item: its type and its message.
 */
public final class ServerMessage extends ComparableObject {
    public OtString type;
    public OtString message;
}
