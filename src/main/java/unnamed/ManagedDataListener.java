package unnamed;

/**
 * A type that takes part in the managed (synced) data: the library products, the navigation
 * history and the reading plans; it declares no members of its own.
 */
public interface ManagedDataListener extends Listener {
}
