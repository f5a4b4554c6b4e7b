/*
 * Abstract base passing zero and null to its parent, with a lazily created shared value.
 */
package unnamed;

public abstract class EntityInstanceBase extends CrossReferenceGroup
{
    public static final LazyValue sharedInstance =
            new LazyValue(new TableFactory(14));

    protected EntityInstanceBase()
    {
        super(0, null);
    }
}
