/*
 * Drives the login and manual-sync activities under Robolectric and checks what their buttons
 * produce: the latest dialog, the next started activity, or calls on a listener. Each test builds
 * its activity, idles the main looper where setup posts work, clicks a view found by id and then
 * inspects the outcome. The manual-sync test makes an ActivityManager from an unstarted main
 * activity before building the sync screen, and it finds the started login on that main activity's
 * shadow. The skip test sets the first-run flag before the login activity is built.
 */
package quabevio.melvovio.fragments

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quabevio.melvovio.R
import quabevio.melvovio.activities.LoginActivity
import quabevio.melvovio.activities.ManualSyncActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.testing.awaitLong
import quabevio.melvovio.util.ActivityManager

/**
 * Account screens: a password reset asks for a valid address first; a manual sync of a signed-out
 * user leads to the login; the login's skip goes back once.
 */
@RunWith(AndroidJUnit4::class)
class AccountScreensTest {

    /**
     * Reads the dialog's standard message view, which an AlertDialog fills from its message text;
     * both password-reset checks compare it with a string resource.
     */
    private fun message(dialog: android.app.Dialog) =
        dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun passwordResetIsOnlyOfferedForAValidAddress() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Runs work posted to the main looper during setup before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val email = activity.findViewById<EditText>(R.id.username_edittext)
        val forgot = activity.findViewById<View>(R.id.forgot_password)

        // This address has no @ sign, so the dialog shown must be the valid-address-required
        // refusal rather than the reset offer.
        email.setText("reader.example.com")
        forgot.performClick()
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.account_valid_email_addy_reqd), message(refused))
        // Closed before the second click so the refusal does not stay open beneath the next
        // dialog.
        refused.dismiss()

        // Leading and trailing spaces do not make the address invalid: the reset confirmation is
        // shown.
        email.setText(" reader@example.com ")
        forgot.performClick()
        val offered = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.account_email_password_reset), message(offered))
    }

    @Test
    fun manualSyncOfASignedOutUserOpensTheLogin() {
        // Only created, not set up; it serves both as the ActivityManager's activity and as the
        // activity whose started intents are read below.
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java).get()
        ActivityManager(main)
        val activity = Robolectric.buildActivity(ManualSyncActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.okay).performClick()

        // For a signed-out user, okay finishes the sync screen and the login is started from the
        // main activity, not from the sync screen.
        assertTrue(activity.isFinishing)
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
    }

    @Test
    fun skipAfterTheFirstRunGoesBackOnce() {
        // The login activity below is built only after awaitLong returns on the
        // newFirstRunCompleted check.
        FirstRunUtil.setNewFirstRunCompleted()
        awaitLong { FirstRunUtil.newFirstRunCompleted }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var backs = 0
        (activity.supportFragmentManager.findFragmentByTag("login") as LoginFragment).setListener(object : LoginFragment.Listener {
            override fun onBackPressed() { backs++ }
            override fun onCancel() {}
            override fun onSuccess(reInitAnnotations: Boolean) {}
        })
        activity.findViewById<View>(R.id.skip_account_creation).performClick()
        // Exactly one back press: skipping after the first run goes back once and no more.
        assertEquals(1, backs)
    }
}
