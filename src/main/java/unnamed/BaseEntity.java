/*
 * Holds one static FACTORY, a Cache over TableFactory(3), shared by subclasses.
 */
package unnamed;

public abstract class BaseEntity extends ProductIdReader {
    public static final Cache FACTORY = new Cache(new TableFactory(3));
}
