/*
 * Serves book resources by path from a directory of extracted files, backed by the book's zip
 * archive and by a nested text zip inside it. Every lookup strips leading slashes, checks the
 * cache, then extracts from the main archive and then from the text archive. Both archives open
 * lazily under lock. They are dropped when a library change of type 23 or 27 lists the product id
 * parsed from the book file name, and the next access reopens them.
 */
package unnamed;

import core.otFoundation.zip.otZipArchive;

import java.io.File;
import java.util.HashSet;

public final class EpubResourceLoader extends SourceBackedSettings implements LibraryChangeListener {
    public static final Object cacheLock = new Object();
    /**
     * Matches one or more leading forward or back slashes, so "/OEBPS/a.html" and "OEBPS/a.html"
     * map to the same cache key.
     */
    public static final RegexMatcher leadingSlashPattern = new RegexMatcher("^[\\\\/]+");
    public static final LazyValue lazyCache = new LazyValue(new TableFactory(24));
    public DatabaseStore epubFile;
    /**
     * Guards zipArchive and textArchive. Nothing here assigns it, so it must be set before
     * getMainArchive or getTextArchive runs, because synchronizing on null throws.
     */
    public Object lock;
    public FileDirectory resourceCache;
    public otZipArchive zipArchive;
    public otZipArchive textArchive;

    @Override
    public final DatabaseStore getDocument(final String key) {
        // The main archive is tried first, and any hit there, cached or freshly extracted, is
        // returned without consulting the text archive.
        final DatabaseStore entry = this.findEntry(key, this.getMainArchive());
        if (entry == null) {
            return this.findEntry(key, this.getTextArchive());
        }
        return entry;
    }

    @Override
    public final boolean hasEntry(final String input) {
        // Checks the cache and both archives without extracting anything. A null archive counts as
        // not containing the path.
        final String replaceAll = EpubResourceLoader.leadingSlashPattern.pattern.matcher(input).replaceAll("");
        if (this.resourceCache.getFile(replaceAll) == null) {
            final otZipArchive mainArchive = this.getMainArchive();
            if (mainArchive == null || !mainArchive.ContainsPath(replaceAll)) {
                final otZipArchive textArchive = this.getTextArchive();
                if (textArchive == null || !textArchive.ContainsPath(replaceAll)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the cached file when it is newer than the book file. Otherwise it extracts the entry
     * into resourceCache under the normalized key and returns the result.
     */
    public final DatabaseStore findEntry(final String str, final otZipArchive otZipArchive) {
        final String replaceAll = EpubResourceLoader.leadingSlashPattern.pattern.matcher(str).replaceAll("");
        DatabaseStore file;
        // cacheLock is static, so extraction and cache checks are serialized across every loader
        // instance.
        synchronized (EpubResourceLoader.cacheLock) {
            file = this.resourceCache.getFile(replaceAll);
            // re-extract when there is no cached copy or it is not newer than the book file
            if (file == null
                    || new File(((FileEntry2) file).file.getAbsolutePath()).lastModified() <= new File(this.epubFile.getPath()).lastModified()) {
                // With no archive, the stale or null cached value is returned unchanged.
                if (otZipArchive != null) {
                    file = otZipArchive.ExtractEntry(replaceAll, this.resourceCache, replaceAll);
                }
                return file;
            }
        }
        return file;
    }

    /**
     * Opens the nested OEBPS/zz_Text.zip by extracting it through findEntry. If the entry is
     * missing, textArchive stays null and the lookup repeats on every later call.
     */
    public final otZipArchive getTextArchive() {
        synchronized (this.lock) {
            if (this.textArchive == null) {
                // getMainArchive takes the same lock again, which Java monitors allow.
                final DatabaseStore entry = this.findEntry("OEBPS/zz_Text.zip", this.getMainArchive());
                otZipArchive textArchive;
                if (entry == null) {
                    textArchive = null;
                } else {
                    textArchive = otZipArchive.CreateInstance(entry, 0);
                }
                this.textArchive = textArchive;
            }
            return this.textArchive;
        }
    }

    /**
     * Opens the book file as a zip at most once until OnLibraryChange clears it.
     */
    public final otZipArchive getMainArchive() {
        synchronized (this.lock) {
            if (this.zipArchive == null) {
                this.zipArchive = otZipArchive.CreateInstance(this.epubFile, 0);
            }
            return this.zipArchive;
        }
    }

    @Override
    public final SeekableFile OpenFile(final String s) {
        // Returns null when neither the cache nor either archive yields the path. Otherwise it
        // returns a read-only handle on the extracted file.
        final DatabaseStore document = this.getDocument(s);
        if (document == null) {
            return null;
        }
        return document.OpenReadonly();
    }

    @Override
    public final void OnLibraryChange(final LibraryChangedEventArgs libraryChangedEventArgs) {
        switch (libraryChangedEventArgs.changeType) {
            case 23:
            case 27: {
                final String getName = this.epubFile.GetName();
                // The book's product id is the long that FormatUtils.parseLeadingLong reads from
                // the book file name.
                final long length = FormatUtils.parseLeadingLong(new OtString(getName).value);
                for (final Long n : (HashSet<Long>) libraryChangedEventArgs.productIds.set) {
                    {
                        if (n.longValue() != length) {
                            continue;
                        }
                        // Only the archive handles are reset. Extracted files stay in
                        // resourceCache and are rechecked against the book file's timestamp in
                        // findEntry.
                        synchronized (this.lock) {
                            this.zipArchive = null;
                            this.textArchive = null;
                        }
                    }
                }
                break;
            }
        }
    }

    public EpubResourceLoader(final Listener listener) {
        super(listener);
    }
}
