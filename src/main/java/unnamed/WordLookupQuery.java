/*
 * Looks up dictionary words in the SQLite data context by joining dict_words through an index pair
 * to dict_locations and spine_items, with a parameter compared against the column named by
 * SpineItem.getDefaultName(). The constructor builds the shared base query once. findByWord
 * narrows it to one word, and findByWords builds a separate DISTINCT query that matches any of
 * several words. Both bind the object id of the "main" database first and hand rows to a
 * ResultMapper.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

import java.util.HashSet;

public final class WordLookupQuery extends ComparableObject {
  public final ChapterReader manager;
  public final String sql;

  public final DictionaryWord findByWord(String word) {
    DatabaseRecord mainDb = ComponentTableInfo.findByName(this.manager, "main");
    if (word == null || mainDb == null) return null;

    String finalSql = String.format(
      "%1$s AND %2$s LIKE ?",
      this.sql,
      "word"
    );

    // Parameter order follows the placeholders: the main database id for the base WHERE, then the
    // word for LIKE. The word gets no added wildcards, so the match is only as wide as the
    // caller's pattern.
    Object[] sqlParams = new Object[] { mainDb.GetObjectId(), word };
    ResultMapper mapper = new ResultMapper(this, 1);
    return (DictionaryWord)((SqliteDataContext)this.manager).Query(finalSql, new EmptyObjectList(Object.class, sqlParams), mapper);
  }

  public final ObjectArray findByWords(ObjectSet words) {
    DatabaseRecord mainDb = ComponentTableInfo.findByName(this.manager, "main");
    ObjectList2 params = new ObjectList2(Object.class);
    params.addItem(mainDb.GetObjectId());
    TableRegistry tc = ContentDatabase.DataModel();
    LazyValue locationDescriptor = DictionaryContent.DATA_MODEL;
    LazyValue wordDescriptor = DictionaryWord.holder;
    SortSpec index = tc.findOrBuildPair("dict_locations", "dict_words");
    String joinColumn = index.name;
    String matchColumn = index.primarySortColumn;
    String valueColumn = index.secondarySortColumn;
    MutableText builder = MutableText.format("" +
        "        SELECT DISTINCT %1$s.rowid" +
        "          FROM %1$s" +
        "           JOIN %2$s ON %4$s=%1$s.rowid" +
        "           JOIN %3$s ON %5$s=%3$s.rowid" +
        "           JOIN %6$s ON %7$s=%6$s.rowid" +
        "         WHERE %8$s = ?" +
        "     ",
      new Object[] {
        index.primaryKey,
        joinColumn,
        index.secondaryKey,
        matchColumn,
        valueColumn,
        "spine_items",
        "spine_item_id",
        SpineItem.getDefaultName()
      }
    );
    String likeClause = String.format("%1$s LIKE ?", "word");

    builder.appendString(" AND (");

    // Placeholder and parameter are added in the same pass, which keeps them aligned; two words
    // give " AND (word LIKE ? OR word LIKE ?)" with params [id, first, second] in the set's
    // iteration order.
    int count = 0;
    for (String w : (HashSet<String>) words.set) {
      if (count > 0) {
        builder.appendString(" OR ");
      }

      builder.appendString(likeClause);
      params.addItem(w);
      count++;
    }

    builder.appendString(")");
    String finalSql = builder.buffer.toString();
    ObjectArray typedParams = params.toTypedList();
    ObjectArray ids = (ObjectArray)((SqliteDataContext)this.manager)
      .Query(finalSql, typedParams, new ResultMapper(this, 3))
    ;
    return ids;
  }

  public WordLookupQuery(ChapterReader manager) {
    if (manager == null) throw new otArgumentNullException("manager");

    this.manager = manager;
    manager.setPreferredTrack(9);

    TableRegistry tc = ContentDatabase.DataModel();
    LazyValue locationDescriptor = DictionaryContent.DATA_MODEL;
    LazyValue wordDescriptor = DictionaryWord.holder;
    SortSpec index = tc.findOrBuildPair("dict_locations", "dict_words");
    String joinColumn = index.name;
    String matchColumn = index.primarySortColumn;
    String valueColumn = index.secondarySortColumn;

    // Positional specifiers let %1$s reuse rowid and %2$s reuse dict_words. The result ends at
    // "WHERE column = ?", ready for findByWord to append an AND clause.
    this.sql = String.format("" +
        "        SELECT %2$s.%1$s" +
        "         FROM %2$s" +
        "           JOIN %3$s ON %2$s.%1$s = %4$s" +
        "           JOIN %5$s ON %5$s.%1$s = %6$s" +
        "           JOIN %7$s ON %7$s.rowid = %8$s" +
        "         WHERE %9$s = ?" +
        "     ",
      "rowid",
      "dict_words",
      joinColumn,
      valueColumn,
      "dict_locations",
      matchColumn,
      "spine_items",
      "spine_item_id",
      SpineItem.getDefaultName()
    );
  }
}
