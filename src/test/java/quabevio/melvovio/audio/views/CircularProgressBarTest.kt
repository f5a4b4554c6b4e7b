package quabevio.melvovio.audio.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import quabevio.melvovio.util.UIUtils

@RunWith(AndroidJUnit4::class)
class CircularProgressBarTest {

    /** A ring made without attributes, as the reading plan layouts make it, is drawn 3dp wide, not as a hairline. */
    @Test
    fun ringWithoutAttributesIsDrawnThreeDpWide() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIUtils.initScreenDimensions(activity)
        val ring = CircularProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        ring.progress = ring.max
        ring.layout(0, 0, 60, 60)
        val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        ring.draw(Canvas(bitmap))
        // at 1x, the 3 px stroke is centred 3 px inside the view's top edge
        assertNotEquals(0, Color.alpha(bitmap.getPixel(30, 3)))
    }
}
