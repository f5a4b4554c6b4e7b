/*
 * Opens a RandomAccessFile for a File in the given mode, first creating any missing parent folders
 * when the file does not exist. A FileNotFoundException is only logged, so getRaf() then returns
 * null.
 */
package core.otFoundation.datasource.java;

import core.otFoundation.application.android.ConsoleLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Exposes a RandomAccessFile.
 */
public class extRandomAccessFile {

    private static final String TAG = "extRandomAccessFile";

    private RandomAccessFile mRandomAccessFile = null;

    public extRandomAccessFile(File file, String mode) {
        if (!file.exists()) {
            File parentFile = file.getParentFile();

            // A bare file name has no parent, so no folders are made for it.
            if (parentFile != null) {
                parentFile.mkdirs();
            }
        }

        try {
            mRandomAccessFile = new RandomAccessFile(file, mode);
        } catch (FileNotFoundException e) {
            ConsoleLogger.loge(TAG, "file not found", e);
        }
    }

    public RandomAccessFile getRaf() {
        return mRandomAccessFile;
    }
}
