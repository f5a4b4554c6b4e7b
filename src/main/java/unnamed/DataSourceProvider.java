/*
 * Listener that also exposes a DocumentReader through getSource.
 */
package unnamed;

public interface DataSourceProvider extends Listener {
    DocumentReader getSource();
}
