/*
 * Callback that receives the bitmap, possibly null, when an image load finishes.
 */
package quabevio.melvovio.fragments.nrp.util;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface ImageListener {
    void onLoadFinished(@Nullable Bitmap bitmap);
}
