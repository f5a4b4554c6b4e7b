/*
 * Database record for an author row in the "Authors" table, exposing its Name column as the entity
 * name.
 */
package unnamed;

public final class AudioAuthorRecord extends DatabaseRecord implements NamedEntity
{
	public static final LazyValue schema = new LazyValue(new TableDefinitionFactory(11));

	@Override
	public final String GetName()
	{
		return GetString("Name");
	}

	@Override
	public final String GetTableName()
	{
		return "Authors";
	}

	public AudioAuthorRecord(long authId, DatabaseConnection conn)
	{
		super(authId, conn);
	}
}
