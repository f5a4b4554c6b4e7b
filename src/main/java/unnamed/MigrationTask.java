/*
 * A version 2 migration step. When the connection is a ChapterReader, it casts target to
 * EpubDatabaseMigrator and passes 0x20 to applyMigrations. It reports success in every case,
 * including when the connection is of another type.
 */
package unnamed;

public final class MigrationTask extends ComparableObject implements VersionedTask
{
	public DatabaseMigrator target;

	@Override
	public final int GetVersion()
	{
		return 2;
	}

	@Override
	public final boolean Run(DatabaseConnection dataContext)
	{
		ChapterReader chapterReader = ComparableObject.asType(dataContext, ChapterReader.class);
		if (chapterReader != null)
		{
			EpubDatabaseMigrator migrator = (EpubDatabaseMigrator) this.target;

			migrator.applyMigrations(chapterReader, 0x20);
		}
		return true;
	}
}
