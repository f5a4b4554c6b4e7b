/*
 * Each call builds a new BitmapDrawable from the stored Bitmap and the stored Context's resources,
 * then sets it as the ImageViewTouch's image.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import quabevio.melvovio.views.ImageView.ImageViewTouch

private class ImageViewTouchBitmapSetter(
    private val localContext: Context,
    private val bitmap: Bitmap
) : (ImageViewTouch) -> Unit {
    override fun invoke(view: ImageViewTouch) {
        view.setImageDrawable(BitmapDrawable(localContext.resources, bitmap))
    }
}
