/*
 * Builds ReadingPlansIntentHandlerActivity under Robolectric, with and without reminder extras,
 * and checks what it forwards through the shadow's next started activity. With INTENT_TYPE_NRP and
 * PLAN_ID set, it must start the main activity with both extras, a true IS_NEW_TASK extra and
 * FLAG_ACTIVITY_NEW_TASK, and then finish. Without extras it starts nothing and finishes. Only
 * create() runs, so all of this happens in that step.
 */
package quabevio.melvovio.fragments.nrp.receiver

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.nrp.util.NrpUtil

/** A reading plan reminder's tap: the handler hands the reminder to the main activity and closes. */
@RunWith(AndroidJUnit4::class)
class ReadingPlansIntentHandlerActivityTest {

    @Test
    fun reminderExtrasGoToTheMainActivityAsANewTask() {
        val reminder = Intent(ApplicationProvider.getApplicationContext(), ReadingPlansIntentHandlerActivity::class.java)
            .putExtra(NrpUtil.INTENT_TYPE_NRP, "NRP")
            .putExtra(NrpUtil.PLAN_ID, 42L)
        val activity = Robolectric.buildActivity(ReadingPlansIntentHandlerActivity::class.java, reminder).create().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QuabeVioMainActivity::class.java.name, started.component!!.className)
        assertEquals("NRP", started.getStringExtra(NrpUtil.INTENT_TYPE_NRP))
        assertEquals(42L, started.getLongExtra(NrpUtil.PLAN_ID, 0L))
        assertTrue(started.getBooleanExtra("IS_NEW_TASK", false))
        // The flag is tested as a single bit, so other flags may be set as well.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anIntentWithoutExtrasOnlyCloses() {
        val bare = Intent(ApplicationProvider.getApplicationContext(), ReadingPlansIntentHandlerActivity::class.java)
        val activity = Robolectric.buildActivity(ReadingPlansIntentHandlerActivity::class.java, bare).create().get()
        // Null means that create() started no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
