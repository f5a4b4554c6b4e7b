/*
 * Exercises the login screen's account flows against StubServer, which is started before each
 * test. Helpers build LoginActivity, fill its fields and click its buttons. Each check that
 * depends on a server answer polls with waitFor until the latest toast shows the expected string
 * resource or a view state is reached. waitFor runs the main looper between tries. Account state
 * is read through MelvoVioAccountManager's shared instance.
 */
package quabevio.melvovio.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otFoundation.settings.MelvoVioAccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import quabevio.melvovio.R
import quabevio.melvovio.account.repo.AccountRepo
import quabevio.melvovio.activities.LoginActivity
import quabevio.melvovio.fragments.accountStatus.models.DeleteAccountViewStateEnum
import quabevio.melvovio.fragments.accountStatus.viewModels.DeleteAccountViewModel
import stubserver.StubServer

/**
 * The login screen (settings' account) against the stand-in server (stubs/server): an account is
 * created and signed in to again, a wrong password and an empty email get the app's messages, a
 * password reset reports that its email was sent (the first run's, for an unknown email, that it was
 * not), and a deleted account no longer signs in.
 */
@RunWith(AndroidJUnit4::class)
class AccountServerTest {
    @Before
    fun server() {
        StubServer.start()
    }

    /**
     * Written as a getter, so each use fetches the current singleton instead of one captured when
     * the test class was built.
     */
    private val accounts get() = MelvoVioAccountManager.getInstance()

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Each wait gets 20 seconds from its first check.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // The AssertionError fails the test and names the step that was being waited for.
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            // Under Robolectric the main looper does not run queued tasks on its own, so idling it
            // runs the callbacks, such as toasts, that background responses post.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets background threads make progress between checks.
            Thread.sleep(20)
        }
    }

    /**
     * setup runs create, start and resume, and idling afterwards lets work posted during start-up
     * finish before the fields are filled.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Creates an account on the login screen ("new user", email, password, first name, "create"). */
    private fun create(email: String, password: String): LoginActivity = login().apply {
        // The new-user button switches the screen to account creation before any field is filled.
        findViewById<View>(R.id.newuser_button).performClick()
        type(R.id.username_edittext, email)
        type(R.id.password_edittext, password)
        type(R.id.firstname_edittext, "Ruth")
        findViewById<View>(R.id.create_button).performClick()
        // create returns only after the success toast, so the account exists on the server before
        // a caller signs in with it.
        waitFor("account created") { ShadowToast.getTextOfLatestToast() == getString(R.string.account_success) }
    }

    private fun signIn(email: String, password: String): LoginActivity = login().apply {
        type(R.id.username_edittext, email)
        type(R.id.password_edittext, password)
        // signIn does not wait; each caller waits for the toast it expects.
        findViewById<View>(R.id.longin_button).performClick()
    }

    @Test
    fun createdAccountIsSignedInAndSignsInAgain() {
        create("ruth@example.com", "gleaning")
        // Reading the signed-in state right after create relies on create having waited for the
        // success toast.
        assertTrue(accounts.isSignedIn)
        assertEquals("ruth@example.com", accounts.storedAccessToken.value)
        val id = accounts.userId

        val again = signIn("ruth@example.com", "gleaning")
        waitFor("signed in") { ShadowToast.getTextOfLatestToast() == again.getString(R.string.login_confirmed) }
        // Signing in again must restore the same user id that account creation stored.
        assertEquals(id, accounts.userId)
    }

    @Test
    fun wrongPasswordShowsTheAppsMessage() {
        create("boaz@example.com", "threshing")
        val screen = signIn("boaz@example.com", "winnowing")
        // A wrong password and a deleted account both end in the same bad-credentials message.
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.account_bad_account_credentials) }
    }

    @Test
    fun emptyEmailIsCaughtBeforeAnyRequest() {
        val screen = signIn("", "password")
        // There is no wait here: the empty email is rejected on the click itself, so its toast is
        // already the latest.
        assertEquals(screen.getString(R.string.username_password_required_01), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passwordResetReportsTheSentEmail() {
        create("naomi@example.com", "returning")
        val screen = login()
        screen.type(R.id.username_edittext, "naomi@example.com")
        screen.findViewById<View>(R.id.forgot_password).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The $ is escaped so Kotlin does not read $s as a template. The resource must contain
        // exactly %1$s for this replacement to match the shown toast.
        val sent = screen.getString(R.string.account_email_reset_pass_sent).replace("%1\$s", "naomi@example.com")
        waitFor("reset sent") { ShadowToast.getTextOfLatestToast() == sent }
    }

    @Test
    fun firstRunPasswordResetOfAnUnknownEmailIsNotReportedSent() {
        val screen = login()
        // Calls the repository directly on the main dispatcher, skipping the dialog, with an email
        // that no account was created for.
        CoroutineScope(Dispatchers.Main).launch { AccountRepo().resetAccountPassword("nobody@example.com", screen) }
        waitFor("reset refused") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.account_invalid_email_address_01) }
    }

    @Test
    fun deletedAccountNoLongerSignsIn() {
        create("orpah@example.com", "moab")
        val model = DeleteAccountViewModel()
        // The delete request applies to the account that create has just signed in.
        model.deleteStateModel.value.onDeleteAccount()
        // The view state must report the request as received before signing in is tried.
        waitFor("deleted") { model.deleteStateModel.value.deleteRequestViewStateEnum == DeleteAccountViewStateEnum.REQUEST_RECEIVED }

        val screen = signIn("orpah@example.com", "moab")
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.account_bad_account_credentials) }
    }
}
