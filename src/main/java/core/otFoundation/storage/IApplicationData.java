package core.otFoundation.storage;

import unnamed.DataStore2;
import unnamed.FileEntry;
import unnamed.Listener;

/**
 * Gives access to the app's install, local and temporary storage roots and to single entries by
 * path.
 */
public interface IApplicationData  extends Listener
{
    DataStore2 GetInstallFolder();
    DataStore2 GetLocalFolder();
    DataStore2 GetTemporaryFolder();
    FileEntry GetItemFromPath(String uiPath);
    /**
     * The flag is applied to an entry already resolved, not to a raw path string.
     */
    void SetBackupFlagForItemAtPath(FileEntry path, boolean shouldDisable);
}
