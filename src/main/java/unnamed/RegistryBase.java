/*
 * Shares a static LazyValue over TableFactory(10); subclasses construct with 0L and null.
 */
package unnamed;

public abstract class RegistryBase extends VerseRecord
{
    public static final LazyValue registry = new LazyValue(new TableFactory(10));

    protected RegistryBase()
    {
        super(0L, null);
    }
}
