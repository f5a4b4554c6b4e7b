/*
 * Holds one static value, created lazily through a SchemaFactory.
 */
package unnamed;

public abstract class SharedCache extends ProtectedBase
{
  public static final LazyValue sharedLoader = new LazyValue(new SchemaFactory(21));
}
