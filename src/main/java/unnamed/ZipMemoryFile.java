/*
 * Exposes a zip archive built over a DatabaseStore as a file source. Entry checks and file opens
 * go straight to the archive.
 */
package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.zip.otZipArchive;

public final class ZipMemoryFile extends SourceBackedSettings {
    public final otZipArchive archive;

    public ZipMemoryFile(DatabaseStore databaseStore) {
        super(databaseStore);
        this.archive = otZipArchive.CreateInstance(databaseStore);
    }

    @Override
    public final DatabaseStore getDocument(String documentPath) {
        // Always throws, because this source cannot hand out a nested document. Entries are
        // reached only through hasEntry and OpenFile.
        throw new otException("Cannot get a file from otEPubMemoryFile");
    }

    @Override
    public final boolean hasEntry(String entryName) {
        return this.archive.ContainsPath(entryName);
    }

    @Override
    public final SeekableFile OpenFile(String filePath) {
        return this.archive.OpenFile(filePath);
    }
}
