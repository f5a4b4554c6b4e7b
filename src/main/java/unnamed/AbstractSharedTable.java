/*
 * Abstract record base with one static LazyValue built from a SchemaFactory with argument 25.
 */
package unnamed;

public abstract class AbstractSharedTable extends EntityRefRecord {
    public static final LazyValue sharedTable = new LazyValue(new SchemaFactory(25));

    /**
     * Every subclass starts with 0 and a null reference passed to EntityRefRecord.
     */
    protected AbstractSharedTable() {
        super(0L, null);
    }
}
