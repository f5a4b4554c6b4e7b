package unnamed;

/**
 * Adds no members to Listener and exists only as a distinct type.
 */
public interface EventHandler2 extends Listener {
}
