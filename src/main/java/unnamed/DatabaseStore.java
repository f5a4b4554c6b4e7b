/*
 * Declares a database file entry that can be opened read-only, attached to a storage folder under
 * a name, deleted, and queried.
 */
package unnamed;

import java.io.File;

public interface DatabaseStore extends FileEntry{
    SeekableFile OpenReadonly();
    boolean attachWithFlag(StorageFolder dataStore, String databaseName, boolean flag);
    boolean delete(FileDirectory otDirectory);
    boolean attach(StorageFolder dataStore, String databaseName);
    File getFile();
    ByteStore query(int somethin, int other);
}
