package unnamed;

/**
 * An in-app message (a ReadableMessage): its id, whether it has been read, and marking it read
 * at a level.
 */
public interface MarkerInterface extends Listener {
    String getId();

    boolean isRead();

    void markRead(int level);
}
