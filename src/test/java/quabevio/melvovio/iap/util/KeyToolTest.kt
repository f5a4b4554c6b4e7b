package quabevio.melvovio.iap.util

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The hidden key and verification URL stay hidden: KeyTool's error path runs and gives nothing.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class KeyToolTest {

    @Test
    fun hiddenValuesAreNotRevealed() {
        assertNull(KeyTool.getKey())
        assertNull(KeyTool.getVerifyURL())
        assertNull(KeyTool.getVerifyKey())
    }
}
