/*
 * Base for database records that share one static Cache, built once at class load from
 * ScriptTask(14).
 */
package unnamed;

public abstract class SharedCacheBase extends DatabaseRecord {
    public static final Cache sharedCache;

    protected SharedCacheBase(DatabaseConnection context) {
        super(context);
    }

    static {
        sharedCache = new Cache(new ScriptTask(14));
    }
}
