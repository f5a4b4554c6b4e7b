/*
 * Declares storage access: install, local and temporary folders, lookup of a file entry from a
 * path string, and a per-item backup flag setter.
 */
package core.otFoundation.storage;

import unnamed.StorageFolder;
import unnamed.FileEntry;
import unnamed.Listener;

public interface IApplicationData  extends Listener
{
    StorageFolder GetInstallFolder();
    StorageFolder GetLocalFolder();
    StorageFolder GetTemporaryFolder();
    FileEntry GetItemFromPath(String uiPath);
    void SetBackupFlagForItemAtPath(FileEntry path, boolean shouldDisable);
}
