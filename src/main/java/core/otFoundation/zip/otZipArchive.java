/*
 * Declares the operations every zip archive offers and the factories that create archives; each
 * CreateInstance path builds an AndroidZipArchive around a DatabaseStore, whatever flags are
 * passed. Subclasses supply path lookup, entry extraction and folder zip and unzip. The base class
 * adds a helper that extracts an entry into a temporary file and attaches it to another store. The
 * archive's own file is kept in mFile for subclasses to open.
 */
package core.otFoundation.zip;

import core.otFoundation.zip.android.AndroidZipArchive;

import unnamed.AppServices;
import unnamed.ComparableObject;
import unnamed.DatabaseStore;
import unnamed.StorageFolder;
import unnamed.FileDirectory;
import unnamed.FileEntry2;
import unnamed.LongValue;
import unnamed.SeekableFile;

public abstract class otZipArchive extends ComparableObject {

    public abstract boolean ContainsPath(String path);

    public abstract void UnzipContentsToFolder(StorageFolder zipArchiveFolder);

    public abstract void ZipContentsOfFolder(StorageFolder zipArchiveFolder);

    public abstract boolean ExtractEntry(String entry, DatabaseStore extractedEntry);

    /*
     * Extract an entry into a temporary file and attach it to the given data store
     */
    public DatabaseStore ExtractEntry(String entry, StorageFolder dataStore, String relativePath)
    {
        DatabaseStore ans = null;
        StorageFolder tempDir = AppServices.getAppData().GetTemporaryFolder();
        // The id from LongValue.nextId() is formatted as a decimal, so an id of 42 gives
        // "unzip_42.tmp".
        String baseTempName = String.format("unzip_%1$d.tmp", (Long) LongValue.nextId());
        FileEntry2 fileEntry = ((FileDirectory) tempDir).openFile(1, baseTempName);
        // The attached entry is returned only when both extraction and attachment succeed;
        // otherwise the result is null.
        if ((fileEntry != null) && ExtractEntry(entry, fileEntry)) {
            if (fileEntry.attachWithFlag(dataStore, relativePath, true)) {
                ans = fileEntry;
            } else {
                fileEntry.exists();
            }
        } else if (fileEntry != null) {
            fileEntry.exists();
        }

        return ans;
    }

    public static otZipArchive CreateInstance(DatabaseStore zipFile) {
        return CreateInstance(zipFile, 2);
    }

    /**
     * flags is not consulted; every call returns a new AndroidZipArchive.
     */
    public static otZipArchive CreateInstance(DatabaseStore zipFile, int flags)
    {
        return new AndroidZipArchive(zipFile);
    }

    public static otZipArchive CreateInstance(StorageFolder dataStore, String path, int flag)
    {
        otZipArchive ans = null;
        // dataStore must be a FileDirectory, or the cast throws.
        FileDirectory fileDirectory = (FileDirectory) dataStore;
        DatabaseStore zipFile = fileDirectory.getFile(path);
        // an existing archive is not opened with flag 1
        if ((zipFile != null) && (flag == 1)) {
            return ans;
        }
        // A missing file is always opened with the given flag. An existing file is reopened with
        // flag 2 and used as found with any other flag except 1; for example, flag 0 reuses it.
        if ((zipFile == null) || (flag == 2)) {
            // ok to create or open an archive for reading or writing it
            zipFile = fileDirectory.openFile(flag, path);
        }
        // A null result from openFile leaves ans null.
        if (zipFile != null) {
            ans = CreateInstance(zipFile);
        }

        return ans;
    }

    /**
     * The base version returns null for every path; AndroidZipArchive overrides it.
     */
    public SeekableFile OpenFile(String path)
    {
        return null;
    }

    public otZipArchive(DatabaseStore zipFile) {
        mFile = zipFile;
    }

    /*
     * Set the compression level, higher levels denote greater compression
     */
    public void SetCompressionLevel(int zip_level) {
        commpression_level = zip_level;
    }

    protected int commpression_level;
    /**
     * The archive's own file, fixed at construction; the subclass reads, writes and opens the
     * archive through it.
     */
    protected DatabaseStore mFile;
}
