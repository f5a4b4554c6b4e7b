/*
 * Maps filesystem paths to folder and file entry objects, creating folders according to a behavior
 * code; the static methods return fixed bundled-asset URL strings.
 */
package unnamed;

import core.otFoundation.storage.IApplicationData;

import java.io.File;

public abstract class ApplicationStorage extends BaseRecord implements IApplicationData
{
  public static String getBundledAssetsPath() { return "file:///android_assets/bundled"; }

  public static String getBundledReadingPlans() { return "file:///android_assets/readingplans"; }

  public StorageFolder CreateFolderAtPath(String folderPath, int behavior) {
    File folder = new File(folderPath);
    // Behavior 1 returns null for an existing path, otherwise creates it; 2 deletes the path, then
    // acts as 3; 3 creates it only when missing; any other value touches nothing but still returns
    // a FileDirectory. File.delete removes only a file or empty directory, so a non-empty folder
    // survives behavior 2.
    switch(behavior)
    {
    case 1:
      if (folder.exists()) {
        return null;
      }
      if (folder.exists()) {
        folder.delete();
      }
      folder.mkdirs();
      break;
    case 2:
      if (folder.exists()) {
        folder.delete();
      }
      // falls through
    case 3:
      if (!folder.exists()) {
        folder.mkdirs();
      }
    }

    return new FileDirectory(folder);
  }

  @Override
  public void SetBackupFlagForItemAtPath(FileEntry item, boolean shouldBackup) {
  }

  @Override
  public FileEntry GetItemFromPath(String path) {
    File folder = new File(path);
    // Any path that is not an existing directory, including a missing one, becomes a FileEntry2.
    return folder.isDirectory() ? new FileDirectory(folder) : new FileEntry2(folder);
  }
}
