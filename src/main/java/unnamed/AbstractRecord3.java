package unnamed;

/**
 * Adds nothing to ChapterReaderRecord beyond its constructor.
 */
public abstract class AbstractRecord3 extends ChapterReaderRecord {
   public AbstractRecord3(long objectId, ChapterReader manager) {
      super(objectId, manager);
   }
}
