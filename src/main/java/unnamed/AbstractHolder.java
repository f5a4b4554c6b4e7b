/*
 * Abstract entity base that adds one static LazyValue built from a TableFactory with argument 13.
 */
package unnamed;

public abstract class AbstractHolder extends DefaultIndexedEntity {
    public static final LazyValue sharedTable = new LazyValue(new TableFactory(13));
}
