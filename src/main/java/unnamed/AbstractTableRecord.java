/*
 * Abstract base record built with an id of 0L and a null second argument; all subclasses share one
 * lazily created DEFAULT_ROW.
 */
package unnamed;

public abstract class AbstractTableRecord extends ChapterReaderRecord {
    public static final LazyValue DEFAULT_ROW = new LazyValue(new SqlRowFactory(24));

    protected AbstractTableRecord() {
        super(0L, null);
    }
}
