/*
 * Looks up lexemes rows through the database field, which must be a SqliteDataContext or the cast
 * throws ClassCastException.
 */
package unnamed;

public final class LexemeDao extends BaseRecord
{
  public ChapterReader database;

  public final LexemeRecord findByRowId(String ident) {
    ChapterReader database = this.database;
    Cache factory = LexemeRecord.factory;
    Object[] criteriaArgs = new Object[]{ident};
    ObjectArray criteriaArgsContainer = new ObjectArray(Object.class, criteriaArgs);
    ObjectFactory2 factory2 = new ObjectFactory2(25);
    // The string ident is bound to the rowid placeholder; GetEntity gets the table, criteria, one
    // argument and a fresh ObjectFactory2.
    return (LexemeRecord) ((SqliteDataContext) database).GetEntity("lexemes", "rowid = ?", criteriaArgsContainer, factory2);
  }

  public final LexemeRecord findByLemma(String lemma) {
    ChapterReader database = this.database;
    Cache factory = LexemeRecord.factory;
    // Criteria expands to "lemma = ?", with the lemma as its only bound argument.
    String criteria = String.format("%1$s = ?", "lemma");
    Object[] criteriaArgs = new Object[]{lemma};
    ObjectArray criteriaArgsContainer = new ObjectArray(Object.class, criteriaArgs);
    ObjectFactory2 factory2 = new ObjectFactory2(27);
    return (LexemeRecord) ((SqliteDataContext) database).GetEntity("lexemes", criteria, criteriaArgsContainer, factory2);
  }
}
