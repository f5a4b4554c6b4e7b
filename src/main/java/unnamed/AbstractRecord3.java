package unnamed;

/**
 * Adds nothing to BaseRecord4 beyond its constructor.
 */
public abstract class AbstractRecord3 extends BaseRecord4 {
   public AbstractRecord3(long objectId, ChapterReader manager) {
      super(objectId, manager);
   }
}
