/*
 * Checks three entry points of messaging. The messages screen is launched on the route passed as
 * "message_starting_route" and must reach its settings. The push-handler activity must forward the
 * url extra to the main activity and finish in onCreate. The service's onMessageReceived must post
 * a notification for a message from the registered sender id.
 */
package quabevio.melvovio.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes
import quabevio.melvovio.receivers.MessagingServiceGcmReceiver

/**
 * The messages screen opens on the route its launcher gives and reaches its settings; a tapped
 * push message is handed to the main activity as a messaging intent; one from the app's Firebase
 * sender is posted as a notification.
 */
@RunWith(AndroidJUnit4::class)
class MessageActivitiesTest {

    /**
     * No activity is launched by the rule; ActivityScenario starts MessageActivity, and the rule
     * reads its Compose tree.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun messageListOpensItsSettings() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MessageActivity::class.java)
            .putExtra("message_starting_route", MessagesScreenRoutes.MessageListScreen.route)
        ActivityScenario.launch<MessageActivity>(intent).use {
            compose.onNodeWithText("Messages").assertExists()
            // The settings control is found by its content description, because it has no visible
            // text.
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.onNodeWithText("Message Settings").assertExists()
            compose.onNodeWithText("Receive Messages").assertExists()
        }
    }

    @Test
    fun pushMessageIsHandedToTheMainActivity() {
        val push = Intent(ApplicationProvider.getApplicationContext(), MessagingIntentHandlerActivity::class.java)
            .putExtra("com.melvovio.url", "melvovio://product/16583")
        // Only create() runs, so the forwarding and the finish must both happen in onCreate.
        val activity = Robolectric.buildActivity(MessagingIntentHandlerActivity::class.java, push).create().get()

        // The shadow records the intent the activity started, without launching it.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(QuabeVioMainActivity::class.java.name, next.component!!.className)
        assertEquals("melvovio://product/16583", next.getStringExtra("com.melvovio.url"))
        assertTrue(next.hasExtra(MessagingIntentHandlerActivity.INTENT_TYPE_MESSAGING))
        // The handler activity must finish itself after forwarding.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushMessageFromTheAppsSenderIsPosted() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The app is registered before its components start; Crashlytics then stops for want of the
        // build id that its Gradle plugin writes, which this build has not.
        runCatching { FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
            .setApplicationId("1:1234567890:android:0").setApiKey("key").setGcmSenderId("1234567890").build()) }
        // The finally block clears Firebase instances even if delivery throws, so later tests do
        // not find this app already registered.
        try {
            // "from" matches the GCM sender id registered above, and the title and body become the
            // notification's text.
            val message = RemoteMessage(bundleOf("from" to "1234567890", "gcm.n.e" to "1", "gcm.n.title" to "New message", "gcm.n.body" to "Read it"))
            // The service is created and then given the message directly, as if it had been
            // delivered.
            Robolectric.buildService(MessagingServiceGcmReceiver::class.java).create().get().onMessageReceived(message)
        } finally {
            FirebaseApp.clearInstancesForTest()
        }

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one notification, with the message title, must be posted.
        assertEquals(listOf("New message"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }
}
