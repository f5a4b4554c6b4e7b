/*
 * Copies streams, copies the app's asset folders recursively into the settings directory, and
 * deletes downloaded .otpub book files. installBundledAssets starts copyAssetFolder on the
 * "bundled" asset folder, which walks it and hands each file to copyAsset. Most helpers here
 * report failure by returning false or by logging instead of throwing; only the two copyFile
 * overloads pass IOException to the caller. Book files are found by id through getCorePathForBook,
 * which builds paths under the directory of the FileDirectory that AppServices.getSettings()
 * returns.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppServices;
import unnamed.FileDirectory;
import unnamed.ShapePathAndStringHelpers;

public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 1024;

    /**
     * Swallows any exception from close, so it can run on cleanup paths without hiding the earlier
     * result.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Leaves both streams open; the caller owns them.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Unlike copyFile, errors are logged and swallowed, and both streams are closed in the finally
     * block, with the output flushed before it is closed.
     */
    public static void copy(InputStream input, OutputStream output) {
        try {
            byte[] buf = new byte[1024];
            int len;
            while ( (len = input.read(buf) ) != -1) {
                output.write(buf, 0, len);
            }
        } catch (Exception ex) {
            Log.w(TAG, "error copying", ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {}
            }
        }
    }

    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        File fToPath = new File(toPath);
        try {
            // An existing target is deleted first so the copy replaces it.
            if (fToPath.exists()) {
                fToPath.delete();
            }
            Log.d(TAG, "copying " + fromAssetPath + " from assets to " + toPath);

            in = assetManager.open(fromAssetPath);
            out = new FileOutputStream(fToPath);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
            in.close();
            out.flush();
            close(out);
            return true;
        } catch (Throwable e) {
            // Any failure, including a missing asset, returns false rather than throwing.
            return false;
        }
    }

    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            // list gives no entries for a plain file, so a child with entries is treated as a
            // folder: under "bundled", "a.otpub" lists nothing and goes to copyAsset, while
            // "fonts" lists "x.ttf" and is copied recursively into toPath/fonts. An empty
            // subfolder also lists nothing, so it takes the file branch.
            String[] files = assetManager.list(fromAssetPath);
            new File(toPath).mkdirs();
            boolean res = true;
            for (String file : files) {
                boolean retVal = false;
                try {
                    // A child that lists entries is a subfolder; the catch below copies it
                    if (assetManager.list(fromAssetPath + File.separator + file).length > 0) {
                        throw new FileNotFoundException(file);
                    }
                    retVal = copyAsset(assetManager,
                            fromAssetPath + File.separator + file,
                            toPath + File.separator + file);
                 }
                  catch ( FileNotFoundException e)
                 {
                     retVal = copyAssetFolder(assetManager,
                            fromAssetPath + File.separator + file,
                            toPath + File.separator + file);
                 }
                // One failed child makes the whole result false, but the remaining children are
                // still copied.
                res &= retVal;
            }
            return res;
        } catch (Exception e) {
            return false;
        }
    }

    private static void delete(File file) {
        file.delete();
    }

    public static void removeProductsFromUnbundle(long[] product_ids) {
        File file;
        for (long id : product_ids) {
            // Each id maps to "<id>.otpub" in the settings directory, for example 42 to
            // "42.otpub"; delete ignores whether the file existed.
            file = getCorePathForBook(ShapePathAndStringHelpers.concatTwoStrings(Long.toString(id), ".otpub"));
            delete(file);
        }
    }

    // Products that are part of the startup library are kept
    public static void removeProductsFromUnbundle(List<Long> product_ids) {
        File file;
        ArrayList<Long> bundled_product_ids = FirstRunUtil.Companion.getStartupLibraryDocumentIds();
        for (int iter = 0; iter < product_ids.size(); ++iter) {
            // If the startup library ids are null, nothing is deleted at all.
            if (bundled_product_ids != null) {
                if (!bundled_product_ids.contains(product_ids.get(iter))) {
                    file = getCorePathForBook(ShapePathAndStringHelpers.concatTwoStrings(Long.toString(product_ids.get(iter)), ".otpub"));
                    delete(file);
                }
            }
        }
    }

    private static File getCorePathForBook(String filename) {
        return new File(((FileDirectory) AppServices.getSettings()).dir.getPath(), filename);
    
	}

    // Returns True if we wrote the file, otherwise False
    public static boolean copyFile(InputStream from, File to, boolean overwrite) throws IOException {
       boolean rc = false;

       // Writes when the target is absent or overwrite is set; true means the copy ran, and false
       // means an existing file was kept.
       if (!to.exists() || overwrite) {
           rc = true;
           copyFile(from, new FileOutputStream(to));
       }

       return rc;
    }

    public static boolean installBundledAssets(Context context) {
        // Returns false if any file in the bundled tree failed to copy, though the others are
        // still written.
        return copyAssetFolder(context.getAssets(), "bundled", ((FileDirectory) AppServices.getSettings()).dir.getPath());
    }

}
