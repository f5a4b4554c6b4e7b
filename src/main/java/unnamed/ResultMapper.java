/*
 * Maps query output to dictionary objects created with the query's manager, so one class can serve
 * several query shapes.
 */
package unnamed;

import core.otData.sql.Sqlite3;

/**
 * kind selects the result shape: 0 wraps one id, 1 reads the first row, 2 returns a list of
 * DictionaryWord, and any other value returns a list of DictionaryContent (the dictionary
 * locations).
 */
public final class ResultMapper implements BiFunction2 {
  public final int kind;
  public final WordLookupQuery query;

  public ResultMapper(WordLookupQuery query, int kind) {
    this.kind = kind;
    this.query = query;
  }

  @Override
  public final Object invoke(Object arg0, Object arg1) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        {
          // Casting the manager to ContentDatabase throws ClassCastException if it is another
          // type; cases 1 and 2 cast the same way, while the default passes it uncast.
          Long iuid = (Long) arg1;
          WordLookupQuery query = this.query;
          return new DictionaryWord(iuid, (ContentDatabase) query.manager);
        }
      case 1:
        {
          MarkerSource source = (MarkerSource) arg1;
          WordLookupQuery query = this.query;
          // Steps at most once and reads column 0 as a 64-bit id; a null source or no row gives
          // null.
          if (source != null) {
            SqlStatement statement = (SqlStatement) source;
            if (statement.step()) {
              return new DictionaryWord(Sqlite3.sqlite3_column_int64(statement.statementHandle, 0), (ContentDatabase) query.manager);
            }
          }
          return null;
        }
      case 2:
        {
          MarkerSource source = (MarkerSource) arg1;
          WordLookupQuery query = this.query;
          ObjectList2 list = new ObjectList2(DictionaryWord.class);
          // Steps until no row remains; a null source yields an empty list, not null.
          while (source != null) {
            SqlStatement statement = (SqlStatement) source;
            if (!statement.step()) {
              break;
            }
            list.addItem(new DictionaryWord(Sqlite3.sqlite3_column_int64(statement.statementHandle, 0), (ContentDatabase) query.manager));
          }
          return list.toTypedList();
        }
      default:
        {
          MarkerSource source = (MarkerSource) arg1;
          WordLookupQuery query = this.query;
          ObjectList2 list = new ObjectList2(DictionaryContent.class);
          // Same loop as case 2, returning the list from inside the loop once stepping ends.
          if (source != null) {
            while (true) {
              SqlStatement statement = (SqlStatement) source;
              if (!statement.step()) {
                return list.toTypedList();
              }
              long iuid = Sqlite3.sqlite3_column_int64(statement.statementHandle, 0);
              list.addItem(new DictionaryContent(iuid, query.manager));
            }
          }
          return list.toTypedList();
        }
    }
  }
}
