/*
 * Database record for a Verses row that ties a verse reference to a start position in an audio
 * track. GetLocation builds a verse location from the Reference column and an audio location from
 * the first linked track plus the Start column, then merges the two into one LocationProxy.
 * describe and GetTitle render the same reference either as the bare verse number or as a display
 * name. All records share one static Cache built from a table definition factory.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class AudioVerseRecord
    extends DatabaseRecord
    implements TextSource {
  public static final Cache cache;

  public AudioVerseRecord(long id, DatabaseConnection context) {
    super(id, context);
  }

  static {
    TableDefinitionFactory decoder = new TableDefinitionFactory(0x10);
    cache = new Cache(decoder);
  }

  /**
   * The related "Tracks" query result is treated as a LongArrayList of ids; an empty result gives
   * null, otherwise only the first id is wrapped.
   */
  public final TracksTable getFirstTrack() {
    DatabaseConnection mContext = this.mContext;
    // reading the field makes sure TracksTable is initialized
    Cache tracksCache = TracksTable.factory;

    TextRunIterable result = mContext.Query(this, "Tracks");
    if (((LongArrayList) result).size == 0) {
      return null;
    }

    return new TracksTable(
        ((LongArrayList) result).values[0],
        this.mContext);
  }

  @Override
  public final long getId() {
    return 0L;
  }

  @Override
  public final ContentLocation GetLocation() {
    TracksTable trackItem = getFirstTrack();
    // Without a linked track no location is returned at all, even though the verse reference is
    // known.
    if (trackItem == null) return null;
    TracksTable track_ = (TracksTable) trackItem;
    long l2 = track_.GetProductId();
    long index = GetInt64("Reference");
    otVerseLocation verseLocation =
        new otVerseLocation();
    // The 64-bit column is narrowed to int here, so only references within int range keep their
    // value.
    int reference = (int) index;
    verseLocation.setReference(reference);
    long l4 = this.GetInt64("Start");
    long l3 = track_.GetObjectId();
    // The verse location is listed first so that, where both locations qualify for a slot, the
    // verse location wins.
    ContentLocation[] locations = {verseLocation, new AudioLocation(l2, l3, l4)};

    LocationProxy proxy;
    proxy = new LocationProxy();
    proxy.locationDelegate = null;
    proxy.extraDelegate = null;
    proxy.nameDelegate = null;

    // Each delegate slot takes the first location of the needed type; for example, if both
    // locations are SourceProviders, nameDelegate becomes the verse location and the audio
    // location is only checked for the slots still null.
    for (int i = 0; i < 2; i++) {

      ContentLocation contentMarkerItem = locations[i];
      if (proxy.nameDelegate == null) {
        proxy.nameDelegate = ComparableObject.asType(contentMarkerItem, SourceProvider.class);
      }

      if (proxy.locationDelegate == null) {
        proxy.locationDelegate = ComparableObject.asType(contentMarkerItem, LocationProvider.class);
      }

      if (proxy.extraDelegate == null) {
        proxy.extraDelegate = ComparableObject.asType(contentMarkerItem, EventMarker.class);
      }
    }

    return proxy;
  }

  @Override
  public final String GetTableName() {
    return "Verses";
  }

  @Override
  public final String GetTitle() {
    return describe(false);
  }

  @Override
  public final ObjectArray getEntries() {
    return new ObjectArray(
        ReferenceItem.class, 0);
  }

  @Override
  public final String describe(boolean shortDescription) {
    long index = GetInt64("Reference");
    otVerseLocation verseLocation =
        new otVerseLocation();
    int reference = (int) index;
    verseLocation.setReference(reference);
    // The short form is only the verse number, for example "16"; the long form is the location's
    // full display name.
    if (shortDescription) {

      return String.format(
          "%1$d",
          Integer.valueOf(verseLocation.verse));
    }

    return verseLocation.getDisplayName(true).value;
  }

  @Override
  public final boolean isValid() {
    return true;
  }
}
