/*
 * Lists the direct entries of a directory path and reports each one through FireFileFoundEvent
 * with flag 1, wrapping subdirectories as FileDirectory and all other entries as FileEntry2.
 * FindFilesInKnownPaths scans the settings directory after the base class's own search, and
 * FindFilesInPath scans the folder it is given. Subdirectories are reported but never entered.
 */
package unnamed;

import core.otFoundation.datasource.otIDataSourceIterator;

import java.io.File;

public class FileSystemScanner extends otIDataSourceIterator {
    public final void scan(String p) {
        File fp = new File(p.toString());
        // A missing path, or one whose list() returns null, reports nothing.
        if (fp.exists()) {
            String[] sl = fp.list();
            if (sl != null) {
                for (String ssl : sl) {
                    System.out.println("Android:" + p + " " + ssl);
                    File ffp = new File(p, ssl);
                    if (ffp.isDirectory()) {
                        FileDirectory d = new FileDirectory(ffp);
                        try {
                            FireFileFoundEvent(d, 1);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        FileEntry2 f = new FileEntry2(new File(p, ssl));
                        try {
                            FireFileFoundEvent(f, 1);
                        } catch (Throwable t2) {
                            t2.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override // core.otFoundation.datasource.otIDataSourceIterator
    public final void FindFilesInKnownPaths() {
        super.FindFilesInKnownPaths();
        // The settings object must be a FileDirectory, since the cast throws otherwise.
        FileDirectory dirSettings = (FileDirectory) AppServices.getSettings();
        scan(dirSettings.dir.getPath());
    }

    @Override // core.otFoundation.datasource.otIDataSourceIterator
    public final void FindFilesInPath(StorageFolder path) {
        FileDirectory f = (FileDirectory) path;
        scan(f.dir.getPath());
    }
}
