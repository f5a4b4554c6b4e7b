/*
 * Resolves named files by looking first in the backing storage folder and falling back to an
 * archive held in archiveHolder. hasEntry answers whether a name exists in either place.
 * getDocument returns the stored file or extracts it from the archive, and OpenFile opens whatever
 * getDocument found for read-only access. Archive extraction runs under a private lock, so
 * concurrent fallbacks run one at a time.
 */
package unnamed;

import core.otFoundation.logging.otLogger;
import core.otFoundation.zip.otZipArchive;

public final class ArchiveFileProvider extends SourceBackedSettings {

	public final Object lock;
	public final Cache archiveHolder;

	 public ArchiveFileProvider(StorageFolder dataStore) {
        super(dataStore);
        this.lock = new Object();
        this.archiveHolder = new Cache(new ActionDispatcher(this, 1));
	}

	 @Override
	 public final boolean hasEntry(String s) {
        if (findInBase(s) == null) {
            // A null archive means only files already in the folder count as present.
            otZipArchive otZipArchive = (otZipArchive) this.archiveHolder.get();
            if (otZipArchive == null || !otZipArchive.ContainsPath(s)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Returns null when the source is not a StorageFolder, which sends every lookup on to the
	 * archive.
	 */
	public final DatabaseStore findInBase(String str) {
        StorageFolder dataStore = BaseRecord.asType(this.source, StorageFolder.class);
        if (dataStore != null) {
            FileDirectory fileDirectory = (FileDirectory) dataStore;
            return fileDirectory.getFile(str);
        }
        return null;
    }

	@Override
    public final DatabaseStore getDocument(String str) {
        DatabaseStore document = findInBase(str);
        if (document != null) {
            return document;
        }
        StorageFolder dataStore = BaseRecord.asType(this.source, StorageFolder.class);
        synchronized (this.lock) {
            otZipArchive otZipArchive = (otZipArchive) this.archiveHolder.get();
            if (otZipArchive != null) {
                document = otZipArchive.ExtractEntry(str, dataStore, str);
                if (document == null) {
                    // Extraction failure is only logged; the caller still gets null.
                    otLogger.Instance().LogWarning(OtString.format("Failed to extract file '%1$s' from archive", str == null ? "null" : str));
                }
            }
        }
        return document;
    }

	@Override
    public final SeekableFile OpenFile(String str) {
        DatabaseStore document = getDocument(str);
        if (document != null) {
            return document.OpenReadonly();
        }
        return null;
    }

}
