package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.items.IRCContent;

/**
 * A cross reference group, associated to a related content item.
 */
public class CrossReferenceGroup extends ChapterReaderRecord implements
               ICrossReferencesGroup,
               IRCContent {
   public static final Cache REFERENCES_FACTORY = new Cache(new TableFactory2(1));
   public Cache references;
   public Cache sourceRange;

   /**
    * Create an instance of this class.
    * @param id The object ID of this item.
    * @param context The source of this reference.
    */
   public CrossReferenceGroup(long id, ChapterReader context) {
      super(id, context);
   }

   @Override
   public final long CountReferences() {
      // When the references are already loaded, their length is used; otherwise the rows are
      // counted in the database without loading them.
      if (this.references.initialized) return ((ObjectArray)this.references.get()).length;
      DatabaseConnection databaseConnection = this.mContext;
      LazyValue cache = VerseRangeReference.tableHolder;
      return databaseConnection.CountAssociated(this, "rc_verse_ranges");
   }

   @Override
   public final int GetContentClass() { return 10; }

   @Override
   public final ObjectArray GetReferences() { return (ObjectArray)this.references.get(); }

   @Override
   public final otVerseLocation GetSourceLocation() {
      // A null range gives a null location rather than an error.
      otLocationRange locationRange = (otLocationRange)this.sourceRange.get();
      if (locationRange == null) return null;
      ContentLocation contentMarker2 = ReadingLocation.convertLocation(locationRange.start);
      // This returns null when the converted location is not a verse location.
      return ComparableObject.asType(contentMarker2, otVerseLocation.class);
   }

   @Override
   public final String GetSubtitle() { return null; }

   @Override
   public final String GetTableName() { return "rc_xref_groups"; }

   @Override
   public final String GetTitle() { return this.GetString("caption"); }

   /**
    * Gets the location range for this group.
    * @param group The group to select from.
    * @return A {@link otLocationRange} specifying where this item starts and stops.
    */
   public static otLocationRange getLocationRange(CrossReferenceGroup group) {
      RelatedContentRecord relatedContentRecord = new RelatedContentRecord(group.GetObjectId(), group.context);
      DatabaseConnection databaseConnection = group.mContext;
      LazyValue cache = VerseRangeReference.tableHolder;
      LongArrayList longArrayList = (LongArrayList)databaseConnection.Query(relatedContentRecord, "rc_verse_ranges");
      // A group with no verse-range rows has no range.
      if (longArrayList.size <= 0) return null;
      ChapterReader context = group.context;
      // Only the first associated verse-range row is used to build the range.
      long l = longArrayList.values[0];
      VerseRangeReference verseRangeReference = new VerseRangeReference(l, context);
      otVerseLocation start = (otVerseLocation) verseRangeReference.GetStart();
      otVerseLocation end = (otVerseLocation) verseRangeReference.GetEnd();
      return new otLocationRange(start, end);
   }

   /**
    * Queries all the data for a cross reference group item.
    * @param group The group to query data for.
    * @return The array of {@link ICrossReference} instances that belong to the group.
    */
   public static ObjectArray queryReferences(CrossReferenceGroup group) {
      // Only the start and end columns are read for each reference.
      String string = OtString.joinVarargs(",", "start", "end");
      DatabaseConnection databaseConnection = group.mContext;
      LazyValue cache = VerseRangeReference.tableHolder;
      TextRunIterable iterable = databaseConnection.Query(group, "rc_verse_ranges", string);
      // Each row is mapped into an ICrossReference entity through a mapper built for this group.
      return group.mContext.GetEntities(ICrossReference.class, iterable, new ProcessOrderingMapper(group, 2));
   }
}
