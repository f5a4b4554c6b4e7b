/*
 * Passes a row id and ChapterReader to AnchorRecord; tableModelSupplier holds a shared LazyValue
 * over SchemaFactory(12).
 */
package unnamed;

public final class RecordWrapper extends AnchorRecord
{
    public static final LazyValue tableModelSupplier = new LazyValue(new SchemaFactory(12));

    public RecordWrapper(long id, ChapterReader sql3)
    {
        super(id, sql3);
    }
}
