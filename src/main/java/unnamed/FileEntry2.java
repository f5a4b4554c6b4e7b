/*
 * Wraps a java.io.File as a DatabaseStore. It gives the name, path and parent folder, read-only
 * opening through AbstractFile, and byte ranges through MappedFile, and it can copy or move the
 * file into a folder. Folders passed in must be FileDirectory instances, since both attach methods
 * cast them to reach the target directory. attachWithFlag is the move: on success it points the
 * file field at the new location, so later calls act on the moved file. delete reuses it to move
 * the file into a recycle-bin folder without replacing anything already there.
 */
package unnamed;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.exception.otArgumentNullException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;

public final class FileEntry2 extends ComparableObject implements DatabaseStore {
    /**
     * Replaced only by a successful attachWithFlag; every other method reads it.
     */
    public File file;

    public FileEntry2(File handle) {
        file = handle;
    }

    @Override
    public boolean exists() {
        return file.delete();
    }

    @Override
    public String GetName() {
        return file.getName();
    }

    @Override
    public SeekableFile OpenReadonly() {
        AbstractFile ff = AbstractFile.CreateInstance();
        // The opened file is returned only when Open reports 0; any other result closes the
        // instance and yields null.
        if (ff.Open(this, 0) == 0) {
            return ff;
        }
        else {
            ff.Close();
            return null;
        }
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public boolean attach(StorageFolder folder, String newName) {
        try {
            // Get File Directory
            File toFolder = ((FileDirectory)folder).file;
            File newFile = new File(toFolder, newName);
            // An existing file of the same name is deleted first, so the copy starts from an empty
            // file.
            if (newFile.exists())
                newFile.delete();

            // If createNewFile returns false nothing is copied and the method returns false.
            if (newFile.createNewFile()) {
                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(newFile);

                // Copies in 1024-byte chunks until read returns 0 or -1; any exception is printed
                // and the method returns false.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0){
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    @Override
    public ByteStore query(int position, int length) {
        // Each call creates a new MappedFile for the given position and length.
        return new MappedFile(file, position, length);
    }

    @Override
    public boolean attachWithFlag(StorageFolder folder, String newName, boolean replace) {

        if (newName == null || folder == null || ((FileDirectory)folder).file == null) {

            String message = "";
            String toFolderName = "null";
            if (newName == null) {
                message = " newName ";
                newName = "null";
            }

            try {
                if (folder != null) {
                    File toFolder = ((FileDirectory)folder).file;
                    if (toFolder != null) {
                        String absolutePath = toFolder.getAbsolutePath();
                        if (absolutePath != null)
                            toFolderName = absolutePath;
                        else
                            message += " toFolder ";
                    }
                } else {
                    message += " toFolder ";
                }

                EventLogger.logExceptionWithMessage("Move(" + toFolderName + "," + newName + "," + replace + ")");
                EventLogger.logException(new otArgumentNullException(message));
            } catch (Throwable ignored) {
                // Logging failures are ignored.
            }
            return false;
        }

        String toNewName = newName;

        // A name with a slash, such as "sub/a.db", first needs the directories above the target
        // (folder/sub/); if they cannot be created, the method returns false.
        if (toNewName.split("/").length > 1) {
            // Create the parent directories of a nested name.
            String firstSubDir = FilenameUtils.getFullPath(((FileDirectory)folder).file.getPath() + "/" + toNewName);
            File file = new File(firstSubDir);
            if ((!file.exists() && !file.mkdirs())) {
                return false;
            }
        }

        try {
            // Get File Directory
            File toFolder = ((FileDirectory)folder).file;
            File newFile = new File(toFolder, toNewName);

            // Canonical paths are compared without regard to case; when the target already is this
            // file, nothing moves and the result is true.
            String canonicalNewFile = newFile.getCanonicalPath();
            String canonicalExistingFile = this.file.getCanonicalPath();
            if (canonicalNewFile.equalsIgnoreCase(canonicalExistingFile))
                return true;

            // Without replace, an existing target stops the move with false; with replace, the
            // target is deleted before renaming.
            if (!replace) {
                if (newFile.exists()) {
                    return false;
                }
            }

            if (newFile.exists()) {
                newFile.delete();
            }
            // When renaming fails, file keeps its old path and false is returned.
            boolean success = file.renameTo(newFile);

            if (success)
                file = newFile;

            return success;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    @Override
    public StorageFolder getParentFolder() {
        // A new FileDirectory is built for the parent on each call.
        return new FileDirectory(file.getParentFile());
    }

    @Override
    public boolean delete(FileDirectory recycleBin) {
        // Moves the file into recycleBin under its current name, returning false if a file of that
        // name is already there.
        return attachWithFlag(recycleBin, file.getName(), false);
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }
}
