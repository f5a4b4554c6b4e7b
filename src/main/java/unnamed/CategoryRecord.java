/*
 * Record bound to the Categories table that can look up its newest related CategoryResponses row.
 */
package unnamed;

public final class CategoryRecord extends DatabaseRecord
{
  public static final Cache factory = new Cache(new ObjectFactory(19));

  public CategoryRecord(long iuid, DatabaseConnection context) {
    super(iuid, context);
  }

  public final CategoryResponses getLatestResponse() {
    Cache responseFactory = CategoryResponses.cache;
    // Sort expands to "CategoryResponses.rowid DESC", so the first id returned is the highest
    // rowid; an empty result gives null.
    String sort = String.format("%1$s.rowid DESC", "CategoryResponses");
    TextRunIterable result = mContext.Query(this, "CategoryResponses", sort);
    if (((LongArrayList) result).size > 0) {
      return new CategoryResponses(((LongArrayList) result).values[0], mContext);
    } else {
      return null;
    }
  }

  @Override
  public final String GetTableName() {
    return "Categories";
  }
}
