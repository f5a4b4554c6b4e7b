/*
 * Abstract base passing zero and null to its parent, with a lazily built shared value.
 */
package unnamed;

public abstract class SharedInstanceBase extends LexemeRecord
{

    public static final LazyValue sharedInstance =
            new LazyValue(new SchemaFactory(26));

    protected SharedInstanceBase()
    {
        super(0, null);
    }
}
