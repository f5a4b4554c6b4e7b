/*
 * Abstract VerseChooserChapter base that passes 0L and null up, with a shared lazily built
 * factory.
 */
package unnamed;

public abstract class BaseSerializer extends VerseChooserChapter {
    public static final LazyValue factory = new LazyValue(new SchemaFactory(17));

    protected BaseSerializer() {
        super(0L, null);
    }
}
