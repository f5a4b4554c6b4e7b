/*
 * Record tied to the lexemes table, with one shared Cache built around ObjectFactory2 for all
 * instances.
 */
package unnamed;

// Domain entity for a lexicon headword
public class LexemeRecord extends DatabaseRecord
{
  public static final Cache factory = new Cache(new ObjectFactory2(0));

  public LexemeRecord(long iuid, DatabaseConnection context) {
    super(iuid, context);
  }

  @Override
  public final String GetTableName() {
    return "lexemes";
  }
}
