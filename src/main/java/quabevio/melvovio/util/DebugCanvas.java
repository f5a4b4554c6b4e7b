package quabevio.melvovio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import quabevio.melvovio.QuabeVioApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A canvas over a bitmap that can write what it holds to a PNG file, so the drawing of a
 * double-buffered view can be looked at step by step.
 */
public class DebugCanvas extends Canvas {
    private static final String TAG = DebugCanvas.class.getSimpleName();
    private final Bitmap mBitmap;

    public DebugCanvas(Bitmap bitmap) {
        super(bitmap);
        mBitmap = bitmap;
    }

    /**
     * Writes the bitmap to the app's cache folder as prefix + time + ".png"; a failed write is
     * logged.
     */
    public void SaveToFile(String prefix) {
        File file = new File(QuabeVioApplication.getInstance().getCacheDir(),
                prefix + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file, e);
        }
    }
}
