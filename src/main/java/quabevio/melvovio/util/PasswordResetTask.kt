/*
 * Runs a password reset request on an AsyncTask background thread and blocks that thread on a
 * semaphore until the account manager's callback reports the outcome. It then passes the email and
 * result to the listener on the main thread.
 */
package quabevio.melvovio.util

import android.os.AsyncTask
import core.otFoundation.settings.MelvoVioAccountManager
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Ref
import unnamed.OtString

class PasswordResetTask(private val mListener: PasswordResetListener) : AsyncTask<String, Void?, Boolean>() {
    private var mEmail: String? = null

    override fun doInBackground(vararg emails: String): Boolean {
        // Only the first argument is used. Executing with no email throws.
        mEmail = emails[0]

        val semaphore = Semaphore(0)
        val result = Ref.BooleanRef()

        MelvoVioAccountManager.requestPasswordReset(OtString(mEmail)) { signalResult(result, semaphore, it as Boolean?) }

        // Waits until signalResult releases, which maps a null outcome to false. A callback that
        // never fires leaves the task blocked.
        semaphore.acquire()
        return result.element
    }

    override fun onPostExecute(result: Boolean?) {
        mListener.onEmailResult(mEmail, result!!)
    }

    interface PasswordResetListener {
        fun onEmailResult(email: String?, result: Boolean)
    }

    companion object {
        /** Records whether the reset request succeeded and wakes the waiting background thread. */
        fun signalResult(result: Ref.BooleanRef, semaphore: Semaphore, success: Boolean?) {
            result.element = success == true
            semaphore.release()
        }
    }


}
