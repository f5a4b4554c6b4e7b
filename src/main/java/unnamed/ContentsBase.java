/*
 * Abstract database record whose subclasses share one static schema cache built from
 * SchemaFactory(19).
 */
package unnamed;

public abstract class ContentsBase extends DatabaseRecord {

	public static final Cache contentsSchema;

	static {
		contentsSchema = new Cache(new SchemaFactory(19));
	}

	protected ContentsBase(DatabaseConnection context) {
		super(context);
	}

}
