/*
 * Abstract database record base that takes only a context and shares one lazily created factory.
 */
package unnamed;

public abstract class DefaultRecord extends DatabaseRecord {
    public static final LazyValue factory;

    protected DefaultRecord(DatabaseConnection context) {
        super(context);
    }

    static {
        factory = new LazyValue(new SchemaFactory(18));
    }
}
