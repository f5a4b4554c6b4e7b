/*
 * Declares a marker interface that adds no members beyond Listener.
 */
package unnamed;

public interface DatabaseMigrator extends Listener {
}
