/*
 * Schema step reporting version 2 that adds a VARCHAR column named idref to main.image_usage
 * through the given connection.
 */
package unnamed;

public class ImageIdrefMigration extends ComparableObject implements VersionedTask {
	@Override
	public final int GetVersion() {
		return 2;
	}

	@Override
	public final boolean Run(DatabaseConnection connection) {
		LazyValue tableHolder = ImageUsageRecord.imageUsageCache;
		// The positional arguments expand to ALTER TABLE main.image_usage ADD COLUMN "idref"
		// VARCHAR, and the step's result is Execute's return value.
		return connection.Execute(String.format("ALTER TABLE main.%1$s ADD COLUMN \"%2$s\" VARCHAR;", "image_usage", "idref"));
	}
}
