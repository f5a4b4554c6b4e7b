package unnamed;

/**
 * Entity storage over a database. Query overloads either return a result, return an iterable, or
 * push rows to a PairConsumer.
 */
public interface DatabaseConnection extends Listener, DisposableHandle2 {
  boolean AssociateEntities(StorableObject storableObject, StorableObject storableObject2);

  /**
   * The returned transaction must be committed, or disposed to roll back.
   */
  SavepointTransaction BeginTransaction();

  long CountAssociated(StorableObject storableObject, String str);

  /**
   * Returns false on failure instead of throwing; callers must check the result.
   */
  boolean Execute(String str);

  ByteStore GetBlobForColumn(StorableObject storableObject, String str);

  CalendarDate GetDateForColumn(StorableObject storableObject, String str);

  double GetDoubleForColumn(StorableObject storableObject, String str);

  ObjectArray GetEntities(Class cls, TextRunIterable textRunIterable, BiFunction2 biFunction2);

  <T> T GetEntity(String str, long j, BiFunction2 biFunction2);

  <T> T GetEntity(String str, String str2, ObjectArray objectArray, BiFunction2 biFunction2);

  long GetInt64ForColumn(StorableObject storableObject, String str);

  String GetStringForColumn(StorableObject storableObject, String str);

  SqliteValue GetValue(String str, long j, String str2);

  /**
   * Returns the new row id from the typed column map.
   */
  long Insert(StorableObject storableObject, TypedMap typedMap);

  <T> T Query(String str, String str2, String str3, ObjectArray objectArray, BiFunction2 biFunction2);

  <T> T Query(String str, String str2, String str3, ObjectArray objectArray, String str4, BiFunction2 biFunction2);

  <T> T Query(String str, ObjectArray objectArray, BiFunction2 biFunction2);

  <T> T Query(String str, BiFunction2 biFunction2);

  <T> T Query(String str, String str2, BiFunction2 biFunction2);

  TextRunIterable Query(StorableObject storableObject, String str);

  TextRunIterable Query(StorableObject storableObject, String str, String str2);

  TextRunIterable Query(String str);

  TextRunIterable Query(String str, String str2);

  TextRunIterable Query(String str, String str2, ObjectArray objectArray);

  TextRunIterable Query(String str, String str2, ObjectArray objectArray, String str3);

  void Query(String str, PairConsumer pairConsumer);

  void Query(String str, String str2, PairConsumer pairConsumer);

  void Query(String str, String str2, String str3, PairConsumer pairConsumer);

  void Query(String str, String str2, String str3, ObjectArray objectArray, PairConsumer pairConsumer);

  void Query(String str, ObjectArray objectArray, PairConsumer pairConsumer);

  /**
   * Returns false when the update did not apply.
   */
  boolean Update(StorableObject storableObject, TypedMap typedMap);

  boolean PutInt64InColumn(long rowid, String table, String column, long value);

  boolean Equals(DatabaseConnection databaseConnection);
}
