package core.otFoundation.datasource;

import unnamed.FileEntry;
import unnamed.Listener;

/**
 *
 * Please see otIDataSourceIterator for description
 */
public interface otIDataSourceIteratorListener extends Listener {
    /**
     * Any class implementing otIDataSourceIteratorListener needs to implement FileFound as a callback
     *
     * this is fired whenever a file is found during the search by otIDataSourceIterator
     *
     * @param file the file found
     */
    public void FileFound(FileEntry file, int param);
}
