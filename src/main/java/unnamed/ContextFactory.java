package unnamed;

/**
 * A source of database sessions as the analytics services hold it (a ServiceConnector, which
 * opens them); it declares no members of its own.
 */
public interface ContextFactory extends Listener {
}
