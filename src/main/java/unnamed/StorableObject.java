/*
 * Listener that can name its storage table and give its long object id.
 */
package unnamed;




public interface StorableObject
	extends Listener
	{

	String GetTableName();
	long GetObjectId();
	}
