/*
 * Abstract table info starting from 0L and null, with a shared schema cache.
 */
package unnamed;

public abstract class RecordBase extends ComponentTableInfo {

	public static final Cache recordSchema = new Cache(new TableFactory(7));

	protected RecordBase() {
		super(0L, null);
	}

}
