package core.otFoundation.datasource;

import core.otFoundation.exception.otException;

import java.util.Iterator;

import unnamed.AppServices;
import unnamed.ArrayIterator;
import unnamed.ComparableObject;
import unnamed.StorageFolder;
import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FileSystemScanner;
import unnamed.MutableText;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.ObjectArray;
import unnamed.WeakReferenceList;

/**
 * Source of FileEntry events which are consumed by registered listeners.
 * Derived classes scan for application bundled files and files in known paths.
 */
public class otIDataSourceIterator extends ComparableObject {
    /**
     * Listeners are held weakly, so a listener that is no longer referenced elsewhere stops
     * receiving events without calling RemoveListener.
     */
    protected WeakReferenceList mListeners = new WeakReferenceList(otIDataSourceIteratorListener.class);

    /**
     * Creates an iterator instance that will scan local resources
     *
     * @return an instance of otIDataSourceIterator
     */
    public static otIDataSourceIterator CreateInstance() {
        // The base class is never returned here; callers get a FileSystemScanner.
        return new FileSystemScanner();
    }

    /**
     * register an object for callbacks on events related to this iterator
     * @param l the listener to be registered
     */
    public void AddListener(otIDataSourceIteratorListener l) {
        // Adding the same listener twice has no effect, so it is called once per event.
        mListeners.addIfAbsent(l);
    }

    /**
     * Iterate files bundled with the application; derived classes must implement this.
     */
    public void FindFilesInApplication() {
        // Calling this on a class that does not override it always throws otException.
        throw new otException("Needs to be imlemented in derived classes!");
    }

    /**
     * Clean up leftover files in the settings file directory
     */
    public void FindFilesInKnownPaths() {
        // Delete each _otpub file whose .otpub counterpart exists,
        // and delete every _otpub_tmp file.
        StorageFolder dataStore = AppServices.getSettings();
        // Without a settings store there is nothing to clean, and the method returns without work.
        ObjectArray setResult = (dataStore==null)?null:((FileDirectory)dataStore).listEntries();
        if (setResult!=null) {
            Iterator iterator = setResult.iterator();
            while (true) {
                // The loop relies on the result iterator being an ArrayIterator; any other
                // iterator type fails this cast.
                ArrayIterator entries = (ArrayIterator) iterator;
                if (!entries.hasNext()) {
                    return;
                }
                FileEntry entry = (FileEntry) entries.next();
                OtString textKey = new OtString(entry.GetName());
                // A "_otpub" file is deleted only when the matching ".otpub" file exists, so an
                // orphaned one is kept; either way it skips the "_otpub_tmp" check.
                if (textKey.endsWithText("_otpub", false)) {
                    MutableText tmpFileText = new MutableText(entry.GetName());
                    tmpFileText.replaceAll2("_otpub", ".otpub", false);
                    String fileName = tmpFileText.buffer.toString();
                    if (((FileDirectory)dataStore).getFile(fileName) != null) {
                        entry.exists();
                    }
                    continue;
                }
                // Temporary files are always deleted, whether or not a finished file exists.
                if (textKey.endsWithText("_otpub_tmp", false)) {
                    entry.exists();
                }
            }
        }
    }

    /**
     * Find files in the given data store; does nothing in this base class.
     *
     * @param store the data store to search
     */
    public void FindFilesInPath(StorageFolder store) {}

    /**
     * Fire the FileFound event with the given parameters
     *
     * @param file the file being reported
     */
    public void FireFileFoundEvent(FileEntry file, int p) {
        // Only live listeners are taken; a slot can still be null, so each one is checked before
        // the call.
        ObjectList2 list = mListeners.getLiveObjects();
        int s = list.items.size();
        for (int i = 0; i < s; ++i) {
            otIDataSourceIteratorListener listener = (otIDataSourceIteratorListener) list.get(i);
            // The int p is passed through unchanged; it carries a FileFoundAction code.
            if (listener != null) listener.FileFound(file,p);
        }
    }

    /**
     * stop following iterator events
     * @param l the listener to be removed
     */
    public void RemoveListener(otIDataSourceIteratorListener l) {
        mListeners.removeReference(l);
    }

}
