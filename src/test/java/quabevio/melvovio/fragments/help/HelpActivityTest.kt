/*
 * Launches HelpActivity on the help menu route and walks the e-mail support flow through the
 * Compose test rule. Clicking Email Support must show the issue prompt, and choosing Missing
 * Purchase must replace it with a page that still shows that label.
 */
package quabevio.melvovio.fragments.help

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes

/**
 * Help opens on the route its launcher hands it; e-mail support asks for the issue and a missing
 * purchase leads to its own page.
 */
@RunWith(AndroidJUnit4::class)
class HelpActivityTest {

    /**
     * An empty rule starts no activity itself; it finds the Compose content of the activity that
     * ActivityScenario launches below.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun emailSupportLeadsToTheMissingPurchasePage() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), HelpActivity::class.java)
            .putExtra("help_starting_route", HelpScreenRoutes.HelpMenuScreen.route)
        // use closes the scenario when the block ends.
        ActivityScenario.launch<HelpActivity>(intent).use {
            compose.onNodeWithText("Email Support").performClick()
            compose.onNodeWithText("Please select an issue.").assertExists()
            compose.onNodeWithText("Missing Purchase").performClick()
            compose.onNodeWithText("Please select an issue.").assertDoesNotExist()
            compose.onNodeWithText("Missing Purchase").assertExists()
        }
    }
}
