/*
 * Function object that creates a new ImageViewTouch for the given Context on every call.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context
import quabevio.melvovio.views.ImageView.ImageViewTouch

private object RGTouchImageViewerFactory : (Context) -> ImageViewTouch {
    override fun invoke(context: Context): ImageViewTouch {
        return ImageViewTouch(context)
    }
}
