/*
 * Record base whose data-context constructor stores a new random UUID string under "uid"; the rdn
 * constructor does not.
 */
package unnamed;

public abstract class UidRecord extends DatabaseRecord
{
  public UidRecord(SqliteDataContext database)
  {
    super(database);
    RandomIdentity randUuidValue = new RandomIdentity();
    PutString("uid", randUuidValue.uuid.toString());
  }

  public UidRecord(long rdn, DatabaseConnection service) {
    super(rdn, service);
  }
}
