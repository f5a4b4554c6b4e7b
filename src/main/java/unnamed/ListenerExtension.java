package unnamed;

/**
 * Marker subtype of Listener with no members of its own.
 */
public interface ListenerExtension extends Listener {
}
