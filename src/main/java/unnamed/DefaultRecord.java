package unnamed;

public abstract class DefaultRecord extends DatabaseRecord {
    public static final LazyValue factory;

    protected DefaultRecord() {
        super(null);
    }

    static {
        factory = new LazyValue(new SchemaFactory(18));
    }
}
