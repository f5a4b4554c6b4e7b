/*
 * Abstract data-object base whose one static lazy holder is shared class-wide.
 */
package unnamed;

public abstract class LazyBase extends ManagedDataObject
{
    public static final LazyValue holder = new LazyValue(new TableFactory2(14));
}
