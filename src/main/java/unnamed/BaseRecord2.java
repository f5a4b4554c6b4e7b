/*
 * Abstract record base with a shared Cache over SchemaFactory(16), built through its parent with 0
 * and null.
 */
package unnamed;

public abstract class BaseRecord2 extends BookRecord {
    public static final Cache FACTORY = new Cache(new SchemaFactory(16));

    protected BaseRecord2() {
        super(0L, null);
    }
}
