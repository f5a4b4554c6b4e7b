/*
 * Abstract ComparableObject subclass whose only member is a shared static LazyValue built from
 * ObjectFactory2(1).
 */
package unnamed;

public abstract class BaseRecord extends ComparableObject {

    public static final LazyValue DEFAULT_PARSER
        = new LazyValue(new ObjectFactory2(1));

    /**
     * Constructor
     */
    protected BaseRecord() {
        super();
    }

}
