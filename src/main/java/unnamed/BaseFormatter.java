/*
 * Abstract ParsingRecord base that passes 0L and null up, with a shared lazily built factory.
 */
package unnamed;

public abstract class BaseFormatter extends ParsingRecord {
    public static final LazyValue factory = new LazyValue(new TableFactory(5));

    protected BaseFormatter() {
        super(0L, null);
    }
}
