/*
 * Forwards each image-available callback from an ImageReader straight to LayerManager.a with that
 * reader.
 */
package unnamed;

import android.media.ImageReader;

import androidx.compose.ui.graphics.layer.LayerManager;

public final class LayerImageListener implements ImageReader.OnImageAvailableListener {
   @Override
   public final void onImageAvailable(ImageReader reader) {
      LayerManager.a(reader);
   }
}
