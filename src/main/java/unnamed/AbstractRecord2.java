/*
 * Abstract DatabaseRecord base; subclasses share a FACTORY cache built around TableFactory(12).
 */
package unnamed;

public abstract class AbstractRecord2 extends DatabaseRecord {
    public static final Cache FACTORY = new Cache(new TableFactory(12));

    protected AbstractRecord2(DatabaseConnection context) {
        super(context);
    }
}
