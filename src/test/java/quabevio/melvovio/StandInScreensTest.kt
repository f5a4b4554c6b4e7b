/*
 * Drives the messages, verse-of-the-day and consent-settings code against StubServer, which is
 * started before each test. The messages test chains the most steps. It changes consent on the
 * settings screen and waits for the consent manager to record the change. It then refreshes the
 * message repository on the IO dispatcher, opens the list and one message, and reads the read
 * flags back through the device registry. The other tests open one screen, fire one broadcast or
 * make one fetch, and compare what comes back with expected text. Waits go through the await
 * helper or a CompletableFuture with a 20-second bound.
 */
package quabevio.melvovio

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melvovio.bible.ui.settings.ConsentSettingsFragment
import com.melvovio.bible.ui.settings.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quabevio.melvovio.R
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil
import quabevio.melvovio.fragments.vvotd.VOTDActivity
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import quabevio.melvovio.messaging.MessageActivity
import quabevio.melvovio.messaging.repo.MessagesRepo
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes
import quabevio.melvovio.testing.await
import stubserver.StubServer
import unnamed.ConsentManager
import unnamed.ConsentSettings
import unnamed.DeviceRegistry
import unnamed.IndexedSequence
import unnamed.ReadableMessage

/** Messages, the verse of the day and the consent settings as the stand-in server answers them. */
@RunWith(AndroidJUnit4::class)
class StandInScreensTest {

    /**
     * An empty compose rule attaches to whichever activity ActivityScenario launches, so the tests
     * can query its composed nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun server() {
        // Started before every test, so each test's fetches are answered by the stub server.
        StubServer.start()
    }


    @Test
    fun messagesListShowsTheMessagesAndOpeningOneMarksItRead() {
        // The messages are fetched once the user consents to them on the consent settings screen. Its choices
        // start as all given, so only a change (Analytics on and off) saves them: Messages on, Save, OK.
        val consent = Intent(context, Settings::class.java).putExtra(":android:show_fragment", ConsentSettingsFragment::class.java.name)
        // onActivity runs the block on the main thread with the launched Settings activity.
        ActivityScenario.launch<Settings>(consent).onActivity { settings ->
            fun switch(title: String) = ArrayList<View>().also { settings.window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
                .single { (it as TextView).text.toString() == title }.let { (it.parent as View).findViewById<View>(it.labelFor) }
            // switch finds the single TextView whose text is exactly the title (single throws on
            // none or on several). It then returns the control that the label's labelFor id names
            // in the same parent.
            listOf("Analytics", "Analytics", "Messages").forEach { switch(it).performClick() }
            settings.findViewById<View>(R.id.save).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // takeIf yields null until the messaging consent status reads 2, and a null keeps await
        // polling.
        await { ConsentManager.getInstance().getConsentStatus("firebase_messaging").takeIf { it == 2 } }
        // The refresh runs on the IO dispatcher, so the main thread stays free while messages are
        // fetched.
        val refresh = MainScope().launch(Dispatchers.IO) { MessagesRepo().refreshMessages() }
        await { MessagesRepo.messages.value.takeIf { it.isNotEmpty() } }
        // Once messages have arrived, the refresh job is cancelled so it does not keep running
        // into the later steps.
        refresh.cancel()
        // The starting-route extra makes MessageActivity open on the message list rather than its
        // default screen.
        val intent = Intent(context, MessageActivity::class.java).putExtra("message_starting_route", MessagesScreenRoutes.MessageListScreen.route)
        ActivityScenario.launch<MessageActivity>(intent).use {
            // One message title must be listed, and clicking the other one opens it, which is what
            // marks it read.
            compose.onNodeWithText("Start a reading plan").assertExists()
            compose.onNodeWithText("Welcome to the app").performClick()
            // waitForIdle lets the click's effects settle before the scenario closes the activity.
            compose.waitForIdle()
        }
        val next = CompletableFuture<IndexedSequence>()
        // The callback hands back the messages as an IndexedSequence, and the future makes the
        // test thread wait up to 20 seconds for it.
        DeviceRegistry.getInstance().sendInstallMessage { next.complete(it as IndexedSequence) }
        val read = (next.get(20, TimeUnit.SECONDS).toList() as List<ReadableMessage>).associate { it.id to it.isRead }
        // Only the opened message m1 is read; m2 stays unread.
        assertEquals(mapOf("m1" to true, "m2" to false), read)
    }

    /**
     * Calendar months count from zero, so 2 is the third month. clear() first resets every field,
     * so seconds and milliseconds are 0 and the value is the same on every run in a given time
     * zone.
     */
    private fun march1() = Calendar.getInstance().apply { clear(); set(2025, 2, 1, 12, 0) }.timeInMillis

    @Test
    fun verseOfTheDayScreenShowsTheDaysVerse() {
        // withArgs builds the starting route from the fixed day's milliseconds and the other two
        // arguments as they stand. The screen must then show that day's verse text.
        val route = VOTDScreenRoutes.VOTDMainScreen.withArgs(march1(), 16615, "menu")
        ActivityScenario.launch<VOTDActivity>(Intent(context, VOTDActivity::class.java).putExtra("votd_starting_route", route)).use {
            compose.onNodeWithText("And God said, Let there be light: and there was light.").assertExists()
        }
    }

    @Test
    fun verseOfTheDayAlarmPostsTheVerse() {
        // The intent targets the receiver class directly, with the verse-of-the-day type extra set
        // to "VOTD".
        context.sendBroadcast(Intent(context, VerseOfTheDayAlarmReceiver::class.java).putExtra(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY, "VOTD"))
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Polls the shadow notification manager until a notification under the alarm's id appears,
        // then returns it.
        val shown = await { notifications.getNotification(VerseOfTheDayUtil.ALARM_ID) }
        val text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        // The expected verse is looked up for the current time and the chosen translation.
        val verse = VerseOfTheDayUtil.Instance().get(System.currentTimeMillis(), VOTDRepo.getVOTDTranslation().toLong())
        // Without this check, an empty verse would also match an empty notification text.
        assertNotEquals("", verse.text)
        assertEquals(verse.text, text)
    }

    @Test
    fun consentSettingsLoadTheirOptions() {
        val loaded = CompletableFuture<ConsentSettings>()
        // The callback completes the future; get waits up to 20 seconds and throws a
        // TimeoutException otherwise.
        ConsentSettings.fetchConsentSettings { loaded.complete(it as ConsentSettings) }
        val settings = loaded.get(20, TimeUnit.SECONDS)
        assertEquals("You can unsubscribe at any time from the link in every newsletter.", settings.policy.label.GetString())
        assertEquals(true, settings.required)
    }
}
