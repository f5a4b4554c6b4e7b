/*
 * A database record bound to the "parsings" table, with a static lazily built value shared by all
 * instances.
 */
package unnamed;

public class ParsingRecord extends DatabaseRecord
{
    public static final LazyValue cache;
    
    @Override
    public final String GetTableName() {
        return "parsings";
    }
    
    public ParsingRecord(final long n, final DatabaseConnection database) {
        super(n, database);
    }
    
    static {
        cache = new LazyValue(new ObjectFactory2(24));
    }
}
