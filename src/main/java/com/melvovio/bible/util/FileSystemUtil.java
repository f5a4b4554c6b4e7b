/*
 * Picks the storage root the app reads and writes, and offers recursive delete helpers.
 * updateCurrent takes the primary and secondary app-specific folders from
 * ContextCompat.getExternalFilesDirs, then picks one from the move state persisted by
 * storageStates. It falls back to the primary folder when no root was picked or the secondary
 * folder is gone, and clears the "bundle-complete" preference once. The three root paths are
 * static fields, so every getter returns whatever updateCurrent, hasExternal or setCurrentRootPath
 * last stored.
 */
package com.melvovio.bible.util;

import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import java.io.File;

import unnamed.AppServices;
import unnamed.FileDirectory;

public class FileSystemUtil {

    /**
     * Absolute path of entry 0 from getExternalFilesDirs, the primary volume; set only by
     * updateCurrent.
     */
    private static String InternalRootPath;
    /**
     * Absolute path of entry 1, a secondary volume such as an SD card; null when no such volume is
     * mounted.
     */
    private static String ExternalRootPath;

    private static String CurrentRootPath;


    public boolean deleteDirectory(String path) {
        File directory = new File(path);
        return deleteDirectory(directory);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. Only the final
     * delete decides the result, so a child that cannot be removed makes it return false. A plain
     * file has no listing and is deleted directly; a missing path returns false.
     */
    public boolean deleteDirectory(File path) {

        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return path.delete();
    }

    public void deleteCacheDirectory() {
        // Removes the temporary folder itself, not just its contents.
        FileDirectory dir = (FileDirectory) AppServices.getAppData().GetTemporaryFolder();
        deleteDirectory(dir.dir.getPath());
    }

    private static FileSystemUtil instance;

    private FileSystemUtil() {
        // Fills the root paths on first access, so the getters are set once getInstance has
        // returned.
        updateCurrent();
    }

    public static FileSystemUtil getInstance() {
        if (instance == null) {
            instance = new FileSystemUtil();
        }
        return instance;
    }

    private boolean pathExists(String path) {
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            return true;
        }
        return false;
    }

    public String getCurrentRootPath() {
        return CurrentRootPath;
    }

    public String getExternalRootPath() {
        return ExternalRootPath;
    }

    public String getInternalRootPath() {
        return InternalRootPath;
    }

    /**
     * Resets the shared field first, so a card removed since the last check leaves it null. With
     * one volume, dirs has length 1 and this returns false.
     */
    public boolean hasExternal() {
        ExternalRootPath = null;

        File[] dirs = ContextCompat.getExternalFilesDirs(QuabeVioApplication.getInstance(), "");

        if (dirs != null && dirs.length > 1) {
            File dir = dirs[1];

            if (dir != null) {
                ExternalRootPath = dir.getAbsolutePath();
            }
        }

        if (ExternalRootPath != null) return true;
        return false;
    }

    public void setCurrentRootPath(String newPath) {
        CurrentRootPath = newPath;
    }

    public String updateCurrent() {
        File[] dirs = ContextCompat.getExternalFilesDirs(QuabeVioApplication.getInstance(), "");

        if (dirs != null && dirs.length > 0) {
            File dir = dirs[0];

            if (dir != null) {
                InternalRootPath = dir.getAbsolutePath();
            }
        }

        if (dirs != null && dirs.length > 1) {
            File dir = dirs[1];

            if (dir != null) {
                ExternalRootPath = dir.getAbsolutePath();
            }
        }

        // While data is moving to the SD card, the root stays on the primary volume until the move
        // finishes.
        if (storageStates.Instance().isInternal() || storageStates.Instance().movingtoSdCard()) {
            CurrentRootPath = InternalRootPath;
        } else if (storageStates.Instance().isExternal() || storageStates.Instance().movingtoInternal()) {
            CurrentRootPath = ExternalRootPath;
        }

        // Reached when no state branch matched or the chosen path was null. A leftover value from
        // an earlier call is kept instead.
        if( CurrentRootPath == null )
        {
            CurrentRootPath = InternalRootPath;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
            SharedPreferences.Editor editor = prefs.edit();

            // The BypassBundleComplete guard makes the bundle-complete reset happen only once:
            // after the first fallback the flag stays true.
            if( prefs.getBoolean( "BypassBundleComplete", false ) == false ) {
                editor.putBoolean("bundle-complete", false);
                editor.putBoolean("BypassBundleComplete", true);
                editor.apply();
            }

        }

        // equalsIgnoreCase returns false for a null argument, so this check is skipped when there
        // is no secondary volume.
        if( CurrentRootPath != null && CurrentRootPath.equalsIgnoreCase(ExternalRootPath) )
        {
            if( !pathExists(ExternalRootPath) )
            {
                CurrentRootPath = InternalRootPath;
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
                SharedPreferences.Editor editor = prefs.edit();

                if( prefs.getBoolean( "BypassBundleComplete", false ) == false ) {
                    editor.putBoolean("bundle-complete", false);
                    editor.putBoolean("BypassBundleComplete", true);
                    editor.apply();
                }
            }
        }

        return CurrentRootPath;
    }

    public interface FileCopyEvent {
        void fileCopyed();
    }
}
