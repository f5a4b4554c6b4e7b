/*
 * Contract for a database session that reads and writes StorableObject rows, runs raw SQL and
 * queries, and opens transactions. Column reads take a StorableObject plus a column name and come
 * in typed variants for blobs, dates, doubles, 64-bit integers and strings. Queries deliver rows
 * in three ways: as a generic result built by a BiFunction2, as a TextRunIterable to walk, or
 * through a PairConsumer callback that returns nothing.
 */
package unnamed;

public interface DatabaseConnection extends Listener, DisposableHandle2 {
  boolean AssociateEntities(StorableObject storableObject, StorableObject storableObject2);

  /**
   * Returns a SavepointTransaction, which begins a savepoint when it is built. It must then be
   * committed once, or disposed, which rolls back an uncommitted one.
   */
  SavepointTransaction BeginTransaction();

  long CountAssociated(StorableObject storableObject, String tableName);

  boolean Execute(String sql);

  ByteStore GetBlobForColumn(StorableObject storableObject, String columnName);

  CalendarDate GetDateForColumn(StorableObject storableObject, String columnName);

  double GetDoubleForColumn(StorableObject storableObject, String columnName);

  ObjectArray GetEntities(Class cls, TextRunIterable textRunIterable, BiFunction2 biFunction2);

  <T> T GetEntity(String tableName, long rowid, BiFunction2 biFunction2);

  <T> T GetEntity(String tableName, String clause, ObjectArray objectArray, BiFunction2 biFunction2);

  long GetInt64ForColumn(StorableObject storableObject, String columnName);

  String GetStringForColumn(StorableObject storableObject, String columnName);

  /**
   * Reads a single cell directly by table, rowid and column, with no StorableObject needed.
   */
  SqliteValue GetValue(String table, long rowid, String column);

  long Insert(StorableObject storableObject, TypedMap typedMap);

  <T> T Query(String columns, String tableName, String condition, ObjectArray objectArray, BiFunction2 biFunction2);

  <T> T Query(String columns, String tableName, String condition, ObjectArray objectArray, String orderBy, BiFunction2 biFunction2);

  <T> T Query(String sql, ObjectArray objectArray, BiFunction2 biFunction2);

  <T> T Query(String sql, BiFunction2 biFunction2);

  <T> T Query(String columns, String tableName, BiFunction2 biFunction2);

  TextRunIterable Query(StorableObject storableObject, String tableName);

  TextRunIterable Query(StorableObject storableObject, String tableName, String orderBy);

  TextRunIterable Query(String tableName);

  TextRunIterable Query(String tableName, String orderBy);

  /**
   * Overloads that take a condition also take an ObjectArray, and the orderBy variants add an
   * ordering string.
   */
  TextRunIterable Query(String tableName, String condition, ObjectArray objectArray);

  TextRunIterable Query(String tableName, String condition, ObjectArray objectArray, String orderBy);

  void Query(String sql, PairConsumer pairConsumer);

  void Query(String columns, String tableName, PairConsumer pairConsumer);

  void Query(String columns, String tableName, String orderBy, PairConsumer pairConsumer);

  void Query(String columns, String tableName, String condition, ObjectArray objectArray, PairConsumer pairConsumer);

  void Query(String sql, ObjectArray objectArray, PairConsumer pairConsumer);

  boolean Update(StorableObject storableObject, TypedMap typedMap);

  boolean PutInt64InColumn(long rowid, String table, String column, long value);

  /**
   * Compares against another connection under its own name, separate from Object.equals, which
   * this interface does not redeclare.
   */
  boolean Equals(DatabaseConnection databaseConnection);
}
