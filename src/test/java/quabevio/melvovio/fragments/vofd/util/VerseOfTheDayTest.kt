/*
 * Runs a loopback HTTP server that answers each verse query with JSON built from the requested
 * date, except 02_29, which gets a 404 with no body. Before each test the util's serverBase is
 * pointed at that server, and after each test it is restored. Every query string is appended to
 * asked in arrival order, and the tests check that order or search it. The tests cover fetching
 * several days, a missing day, the screen with no server, the next reminder time, the settings
 * switch that schedules and cancels the daily alarm, and the alarm receiver's notification.
 */
package quabevio.melvovio.fragments.vofd.util

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.R
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver
import quabevio.melvovio.fragments.vvotd.VOTDActivity
import quabevio.melvovio.fragments.vvotd.navigation.VOTDScreenRoutes
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Calendar

/**
 * The verse of the day: one verse per date and translation from the verses server, the last days
 * oldest first, the screen that shows them, the daily reminder alarm and its notification.
 */
@RunWith(AndroidJUnit4::class)
class VerseOfTheDayTest {

    /**
     * An empty rule launches no activity: each test starts VOTDActivity itself with
     * ActivityScenario, and the rule then finds that activity's Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: HttpServer
    /**
     * Filled by the server handler, one query string per request; the tests that fetch several
     * days compare or search this list.
     */
    private val asked = mutableListOf<String>()
    /**
     * Read when the instance is built, before startServer overwrites serverBase, so that
     * stopServer can put the earlier value back.
     */
    private val savedBase = VerseOfTheDayUtil.serverBase

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, read back in startServer; a backlog of 0 uses
        // the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/votd/index.php") { exchange ->
            val query = exchange.requestURI.query
            asked.add(query)
            // For example, "date=02_28&version=17562&format=json" gives "02_28".
            val date = query.substringAfter("date=").substringBefore("&")
            // An empty body stands for a day the server has no verse for, and it turns the reply
            // into a 404 below.
            val body = if (date == "02_29") "" else
                """{"text":"Verse of $date","verses":"John 3:16","url":"melvovio://ref/$date"}"""
            // A length of -1 sends no body; otherwise the length is the character count, which
            // equals the byte count because the JSON is plain ASCII.
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.length.toLong())
            // Closing the body stream through use ends the exchange, so the client sees a complete
            // reply.
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        VerseOfTheDayUtil.serverBase = "http://localhost:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
        VerseOfTheDayUtil.serverBase = savedBase
    }

    /**
     * clear() zeroes seconds and milliseconds, so equal arguments always give equal millis; month
     * is 1-based here and shifted to Calendar's 0-based months; the local time zone applies.
     */
    private fun time(year: Int, month: Int, day: Int, hour: Int = 12, minute: Int = 0) =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.timeInMillis

    @Test
    fun lastDaysAreFetchedOldestFirst() {
        // Asks for 2 days ending on Mar 1, 2025; 2025 is not a leap year, so the day before is Feb
        // 28, and the days come back oldest first.
        val results = VOTDRepo.getVOTDResults(time(2025, 3, 1), 17562, 2)

        assertEquals(listOf("date=02_28&version=17562&format=json", "date=03_01&version=17562&format=json"), asked)
        assertEquals(listOf(2 to 28, 3 to 1), results.map { it.month to it.day })
        assertEquals("Verse of 03_01", results[1].text)
        assertEquals("John 3:16", results[1].verses)
        assertEquals("melvovio://ref/03_01", results[1].url)
        // The served JSON has no image field, so imageUrl stays null.
        assertNull(results[1].imageUrl)
        assertEquals(17562L, results[1].productId)
    }

    @Test
    fun aDayTheServerDoesNotKnowGivesTheDayWithoutAVerse() {
        // 2024 is a leap year, so Feb 29 is a real date, and the server answers it with a 404. The
        // result still carries the month, day and id, with empty text and verses.
        val result = VerseOfTheDayUtil.Instance().get(time(2024, 2, 29), 17562)
        assertEquals(listOf(2, 29, 17562L, "", "", null), listOf(result.month, result.day, result.productId, result.text, result.verses, result.imageUrl))
    }

    @Test
    fun screenOpensOfflineWithTheDaysWithoutVerses() {
        // The ServerSocket takes a free port and is closed at once by use, so serverBase points at
        // a port where nothing listens and every fetch fails to connect.
        VerseOfTheDayUtil.serverBase = "http://localhost:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val context = ApplicationProvider.getApplicationContext<Context>()
        val route = VOTDScreenRoutes.VOTDMainScreen.withArgs(time(2025, 3, 1), 17562, "menu")
        ActivityScenario.launch<VOTDActivity>(Intent(context, VOTDActivity::class.java).putExtra("votd_starting_route", route)).use {
            // Even without verses, the screen still shows the date label.
            compose.onNodeWithText("Mar 1, 2025").assertIsDisplayed()
        }
    }

    @Test
    fun reminderFallsOnTheNextTimeOfDay() {
        // A start of 9:59 gives 10:00 the same day, and a start of exactly 10:00 gives the next
        // day, so a time equal to the trigger counts as already passed; both expectations assume
        // the default reminder time is 10:00.
        assertEquals(time(2025, 3, 1, 10, 0), VerseOfTheDayUtil.nextTriggerTime(time(2025, 3, 1, 9, 59), VOTDRepo.DEFAULT_HOUR, VOTDRepo.DEFAULT_MINUTE))
        assertEquals(time(2025, 3, 2, 10, 0), VerseOfTheDayUtil.nextTriggerTime(time(2025, 3, 1, 10, 0), VOTDRepo.DEFAULT_HOUR, VOTDRepo.DEFAULT_MINUTE))
    }

    @Test
    fun screenShowsTheDayAndItsSettingsSetTheDailyAlarm() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val route = VOTDScreenRoutes.VOTDMainScreen.withArgs(time(2025, 3, 1), 17562, "menu")
        val intent = Intent(context, VOTDActivity::class.java).putExtra("votd_starting_route", route)
        // The Robolectric shadow exposes the alarms that AlarmManager has scheduled.
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        ActivityScenario.launch<VOTDActivity>(intent).use {
            compose.onNodeWithText("Verse of 03_01").assertIsDisplayed()
            // The screen fetches at least as far back as Feb 22, seven days before Mar 1.
            assertEquals(true, "date=02_22&version=17562&format=json" in asked)

            compose.onNodeWithText("SETTINGS").performClick()
            // onNode fails unless exactly one toggleable node matches, so the settings screen must
            // show a single switch.
            compose.onNode(isToggleable()).performClick()
            val alarm = alarms.peekNextScheduledAlarm()!!
            val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
            // The trigger is read in local time and must fall on the default hour and minute.
            assertEquals(VOTDRepo.DEFAULT_HOUR to VOTDRepo.DEFAULT_MINUTE, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
            // The alarm must repeat daily.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
            // The alarm's PendingIntent must target the alarm receiver.
            assertEquals(VerseOfTheDayAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
            assertEquals(true, VOTDRepo.getVOTDEnabled())

            // Toggling again disables the reminder, and the alarm must be cancelled.
            compose.onNode(isToggleable()).performClick()
            assertNull(alarms.peekNextScheduledAlarm())
        }
    }

    @Test
    fun firedAlarmNotifiesTheDaysVerseAndOpensIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Sends the same broadcast the alarm would, carrying the verse-of-the-day extra.
        context.sendBroadcast(Intent(context, VerseOfTheDayAlarmReceiver::class.java)
            .putExtra(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY, "VOTD"))
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        var shown: Notification? = null
        // Each pass idles the main looper so that queued main-thread work runs. The loop stops
        // once the notification appears, or after 250 passes of 20 ms, about five seconds.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = notifications.getNotification(VerseOfTheDayUtil.ALARM_ID)
            if (shown != null) break
            Thread.sleep(20)
        }

        // The receiver fetches only today's date, so exactly one query must have been made;
        // single() fails otherwise.
        val date = asked.single().substringAfter("date=").substringBefore("&")
        // On Feb 29 the server returns a 404, and the expected text falls back to the channel name
        // string.
        val text = if (date == "02_29") context.getString(R.string.verse_of_the_day_notification_channel_name) else "Verse of $date"
        assertEquals(text, shown!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(QuabeVioMainActivity::class.java.name, open.component!!.className)
        assertEquals("VOTD", open.getStringExtra(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY))
    }
}
