/*
 * Abstract DatabaseRecord base that forwards its connection upward and shares one static LazyValue
 * across subclasses.
 */
package unnamed;

@SuppressWarnings("UnusedDeclaration")
public abstract class PoolHolderBase extends DatabaseRecord
{
    protected PoolHolderBase(DatabaseConnection context)
    {
        super(context);
    }

    public static final LazyValue defaultPool=new LazyValue(new ScriptTask(9));
}
