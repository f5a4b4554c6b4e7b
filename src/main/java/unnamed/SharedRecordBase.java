/*
 * Base record whose constructor passes 0 and null to its parent, with one shared, lazily created
 * schema value.
 */
package unnamed;

public abstract class SharedRecordBase extends BookReferenceContent {
    public static final LazyValue sharedCache = new LazyValue(new SchemaFactory(15));

    protected SharedRecordBase() {
        super(0L, null);
    }
}
