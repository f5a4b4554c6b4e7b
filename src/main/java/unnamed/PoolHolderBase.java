package unnamed;

@SuppressWarnings("UnusedDeclaration")
public abstract class PoolHolderBase extends DatabaseRecord
{
    protected PoolHolderBase()
    {
        super(null);
    }

    /**
     * Shared default pool, created lazily on first use.
     */
    public static final LazyValue defaultPool=new LazyValue(new ScriptTask(9));
}
