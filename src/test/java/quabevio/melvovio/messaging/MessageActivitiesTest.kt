package quabevio.melvovio.messaging

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes

/**
 * The messages screen opens on the route its launcher gives and reaches its settings; a tapped
 * push message is handed to the main activity as a messaging intent.
 */
@RunWith(AndroidJUnit4::class)
class MessageActivitiesTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun messageListOpensItsSettings() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MessageActivity::class.java)
            .putExtra("message_starting_route", MessagesScreenRoutes.MessageListScreen.route)
        ActivityScenario.launch<MessageActivity>(intent).use {
            compose.onNodeWithText("Messages").assertExists()
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.onNodeWithText("Message Settings").assertExists()
            compose.onNodeWithText("Receive Messages").assertExists()
        }
    }

    @Test
    fun pushMessageIsHandedToTheMainActivity() {
        val push = Intent(ApplicationProvider.getApplicationContext(), MessagingIntentHandlerActivity::class.java)
            .putExtra("com.melvovio.url", "melvovio://product/16583")
        val activity = Robolectric.buildActivity(MessagingIntentHandlerActivity::class.java, push).create().get()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(QuabeVioMainActivity::class.java.name, next.component!!.className)
        assertEquals("melvovio://product/16583", next.getStringExtra("com.melvovio.url"))
        assertTrue(next.hasExtra(MessagingIntentHandlerActivity.INTENT_TYPE_MESSAGING))
        assertTrue(activity.isFinishing)
    }
}
