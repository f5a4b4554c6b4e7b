/*
 * Abstract record base built with id 0 and no context, sharing one lazily created factory.
 */
package unnamed;

public abstract class BaseEntity2 extends RelatedContentRecord {
    public static final LazyValue factory;

    protected BaseEntity2() {
        super(0L, null);
    }

    static {
        factory = new LazyValue(new TableFactory(6));
    }
}
