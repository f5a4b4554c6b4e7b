/*
 * A versioned listener task that runs against a database connection and reports success.
 */
package unnamed;

public interface VersionedTask extends Listener {
    int GetVersion();

    boolean Run(DatabaseConnection context);
}
