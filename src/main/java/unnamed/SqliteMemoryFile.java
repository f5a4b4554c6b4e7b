/*
 * A DatabaseStore backed by an in-memory SQLite database. Its name and path are the same URI
 * string, so every connection opened by that name shares one memory database. The file operations
 * here log an error and return false or null rather than acting on a disk file.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

import java.io.File;

public class SqliteMemoryFile extends ComparableObject implements DatabaseStore {
    public SqliteMemoryFile() {
        // Produces a SQLite URI filename such as file:memdb5?mode=memory&cache=shared, using the
        // number from LongValue.nextId(). Mode memory keeps the data in RAM, and shared cache lets
        // connections with the same name see one database.
        this.name = String.format("file:memdb%1$d?mode=memory&cache=shared", Long.valueOf(LongValue.nextId()));
    }

    /**
     * Always reports false, and getFile always returns null, since no disk file backs the store.
     */
    @Override
    public final boolean exists() {
        otLogger.Instance().LogError("SqliteMemoryFile::Delete not implemented");
        return false;
    }

    @Override
    public final String GetName() {
        return this.name;
    }

    @Override
    public final SeekableFile OpenReadonly() {
        otLogger.Instance().LogError("SqliteMemoryFile::OpenReadonly not implemented");
        return null;
    }

    @Override
    public final File getFile() {
        return null;
    }

    @Override
    public final boolean attach(StorageFolder target, String name) {
        otLogger.Instance().LogError("SqliteMemoryFile::Copy not implemented");
        return false;
    }

    @Override
    public final ByteStore query(int offset, int length) {
        otLogger.Instance().LogError("SqliteMemoryFile::CreateMappedFileView not implemented");
        return null;
    }

    @Override
    public final boolean attachWithFlag(StorageFolder target, String name, boolean flag) {
        otLogger.Instance().LogError("SqliteMemoryFile::Move not implemented");
        return false;
    }

    @Override
    public final StorageFolder getParentFolder() {
        otLogger.Instance().LogError("SqliteMemoryFile::GetParent not implemented");
        return null;
    }

    @Override
    public final boolean delete(FileDirectory directory) {
        otLogger.Instance().LogError("SqliteMemoryFile::Move not implemented");
        return false;
    }

    @Override
    public final String getPath() {
        return this.name;
    }

    public final String name;
}
