/*
 * Final ManifestItem subclass with one shared static Cache built over TableFactory(0).
 */
package unnamed;

public final class LazyTimedRecord extends ManifestItem {
   public static final Cache lazyInstance = new Cache(new TableFactory(0));

   public LazyTimedRecord(long id, ChapterReader reader) {
      super(id, reader);
   }
}
