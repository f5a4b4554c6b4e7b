/*
 * Database record over the "metadata" key/value table, whose records share one static Cache.
 * getMetadataLong looks up the row for a key and reads its "value" column as a 64-bit integer.
 * When no row matches it returns 0, so a stored 0 and a missing key give the same answer.
 */
package unnamed;

public final class VideoMetadataRecord
    extends DatabaseRecord {
  public static final Cache cache;

  public VideoMetadataRecord(long id, DatabaseConnection context) {
    super(id, context);
  }

  static {
    ScriptTask decoder = new ScriptTask(0xb);
    cache = new Cache(decoder);
  }

  public static long getMetadataLong(DatabaseConnection database, String key) {
    Object[] key_ = {key};
    EmptyObjectList result = new EmptyObjectList(Object.class, key_);
    String format = "key = ?";
    String cursor = "metadata";

    // The key is bound to the single placeholder of "key = ?", and the entity returned is cast to
    // this record type.
    VideoMetadataRecord rec = (VideoMetadataRecord)
            database.GetEntity(
                    cursor,
                    format,
                    result,
                    new ScriptTask(10));

    long value = (rec == null)? 0 : rec.GetInt64("value");
    return value;
  }

  @Override
  public final String GetTableName() {
    return "metadata";
  }
}
