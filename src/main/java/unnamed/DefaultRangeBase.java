/*
 * Abstract DictionaryWord base that always passes 0 and null to its superclass.
 */
package unnamed;

public abstract class DefaultRangeBase extends DictionaryWord {
    public static final Cache FACTORY = new Cache(new SchemaFactory(24));

    protected DefaultRangeBase() {
        super(0, null);
    }
}
