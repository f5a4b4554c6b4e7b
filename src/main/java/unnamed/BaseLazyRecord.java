/*
 * Abstract AnchorRefs base constructed with 0 and null, sharing one static Cache built over
 * SchemaFactory(13).
 */
package unnamed;

public abstract class BaseLazyRecord extends AnchorRefs {
   public static final Cache lazyInstance = new Cache(new SchemaFactory(13));

   protected BaseLazyRecord() {
      super(0L, null);
   }
}
