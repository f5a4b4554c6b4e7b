/*
 * Runs a login or account-creation attempt on an AsyncTask and reports progress and outcome to a
 * LoginListener. initiateAccountAction rejects empty credentials, then performActualLogin cancels
 * any task held in a static field and starts a new one. The task waits out a running sync if
 * already authenticated, resumes the sync services, and calls the account manager's login. The
 * login callback releases a semaphore that the worker thread blocks on. The task then handles the
 * result, pauses sync again, and hands a boolean to onPostExecute, which drives the listener's
 * success or failure callback. Static helpers map a newsletter checkbox to an option code and turn
 * privacy-policy text into a link.
 */
package quabevio.melvovio.util;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.events.LoginEventBus;

import core.otFoundation.application.otApplication;
import core.otFoundation.localization.otLocalizedString;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

import unnamed.ConsentSettings;
import unnamed.CoreSettings;
import unnamed.LocalizedLabel;
import unnamed.MultiCallRunnable;
import unnamed.ObjectArray;
import unnamed.ObjectFactory;
import unnamed.OtString;
import unnamed.SettingsManager;
import unnamed.StackLogger;
import unnamed.StoreManager;
import unnamed.SyncManager;

public class LoginManager {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this LoginManager; the worker thread posts status text and the restart prompt through
     * it so those listener calls run on that thread.
     */
    private final Handler mTaskHandler = new Handler();

    private final Context mContext;
    private final LoginListener mLoginListener;
    /**
     * Static, so it is shared by every LoginManager instance: starting an attempt from any
     * instance cancels the attempt in flight from another.
     */
    private static ActualLoginTask actualLoginTask;
    private String mUsername;
    private String mPassword;
    private String mFirstName;

    /**
     * The first name defaults to an empty string; the five-argument form supplies one for account
     * creation.
     */
    public LoginManager(LoginListener loginListener, Context context, String username,
                        String password) {
        this.mLoginListener = loginListener;
        mContext = context;
        mUsername = username;
        mPassword = password;
        mFirstName = "";
    }
    public LoginManager(LoginListener loginListener, Context context, String username,
                        String password, String firstName) {
        this.mLoginListener = loginListener;
        mContext = context;
        mUsername = username;
        mPassword = password;
        mFirstName = firstName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUsername() {
        return mUsername;
    }
    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }
    public void setPassword(String password) {
        mPassword = password;
    }

    public void setUsername(String username) {
        mUsername = username;
    }
    /**
     * showActivityIndicator, hideActivityIndicator and the success and failure callbacks come from
     * the task's UI-thread hooks, setStatusText and promptToRestart arrive through mTaskHandler,
     * and the two setLastCoreErr methods are called directly from the login callback on whatever
     * thread runs it.
     */
    public interface LoginListener {
        void showActivityIndicator();

        void hideActivityIndicator();

        void promptToRestart();

        void successCallback();

        void failureCallback();

        void setStatusText(String fmt);

        void setLastCoreErrCode(Long errCode);

        void setLastCoreErrMsg(String errMsg);
    }
    /**
     * Returns the value of the stored access token, falling back to the localized "none" string
     * only when no account manager instance exists.
     */
    public static String getUserName(Context context) {
        MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();

        //Initial the userName with none
        String userNameHolder = context.getString(R.string.setting_none);

        if (accountManager != null) {
            accountManager.getStoredAccessToken();
            userNameHolder = accountManager.getStoredAccessToken().value;
        }
        return userNameHolder;
    }


    /**
     * Hidden box gives 1, a visible checked box gives 2, and a visible unchecked box gives 3; the
     * code travels through initiateAccountAction into login as its subscribe argument.
     */
    public static int newsletterChoice(CompoundButton checkBox) {
        final int newsletterResult;

        if (checkBox.getVisibility() == View.VISIBLE) {
            if (checkBox.isChecked()) {
                newsletterResult = 2; //SHOULD subscribe
            } else {
                newsletterResult = 3; //should NOT subscribe
            }
        } else {
            newsletterResult = 1; //no opinion
        }
        return newsletterResult;
    }

    // Adds a hyperlink for the privacy policy to the given view's text.
    public static void linkPrivacyPolicy(TextView linkView) {
        Context context = linkView.getContext();
        LocalizedLabel policy = ConsentSettings.getInstance().policy;
        String message;
        // With no policy configured the view is left untouched.
        if (policy != null) {
            otLocalizedString otlocalized = policy.label;
            message = otlocalized == null ? null : otlocalized.GetString();
            // A missing label becomes an empty string, so the search below fails and the view is
            // set to empty text.
            if (message == null) {
                message = "";
            }

            // Locate where we should add the anchor tag
            final String placeholder = context.getString(R.string.privacy_policy);
            // The search is case-insensitive and links only the first match, e.g. placeholder
            // "Privacy Policy" (14 chars) in "See our privacy policy." is found at 8, giving a
            // span of 8 to 22 on the original-case message.
            int privacyPolicyIndex = message.toLowerCase().indexOf(placeholder.toLowerCase());
            int startIndex = privacyPolicyIndex;
            int endIndex = startIndex + placeholder.length();

            // Create the clickable span
            if (startIndex >= 0 && endIndex >= 0) {
                SpannableString string = SpannableString.valueOf(message);
                ClickableSpan clickable = new PrivacySpan(context);
                string.setSpan(clickable, startIndex, endIndex, 0);
                linkView.setText(string);
            // Allow for clicks to be handled
                linkView.setMovementMethod(new LinkMovementMethod());
            } else {
                linkView.setText(message);
            }
        }
    }

    /**
     * Empty or null credentials show a toast and log the account_creation failure event whatever
     * the action type; no task is started.
     */
    public void initiateAccountAction(OTAccountAction actionType, int newsletterOption) {
        String username = mUsername;
        String password = mPassword;
        boolean usernameIsZeroLength = username == null || username.length() == 0;
        boolean passwordIsZeroLength = password == null || password.length() == 0;

        if (usernameIsZeroLength || passwordIsZeroLength) {
            Toast.makeText(mContext, R.string.username_password_required_01, Toast.LENGTH_LONG).show();
            AnalyticsDelegate.Companion.logEvent("account_creation", "create_account_failed");
        } else {
            performActualLogin(actionType, newsletterOption);
        }
    }
    /**
     * AsyncTask.cancel(true) interrupts the old worker and stops its onPostExecute from running;
     * the old task exits early only at its isCancelled checks or when the interrupt ends its
     * semaphore wait.
     */
    public void performActualLogin(LoginManager.OTAccountAction actionType, int newsletterOption) {

        // If there's an existing login task, just toss it.
        if (actualLoginTask != null) {
            actualLoginTask.cancel(true);
            actualLoginTask = null;
        }

        actualLoginTask = new ActualLoginTask(newsletterOption);
        actualLoginTask.execute(actionType);
    }

    /**
     * Must be executed from the UI thread, as AsyncTask requires; only the first action passed to
     * execute is read.
     */
    public class ActualLoginTask extends AsyncTask<LoginManager.OTAccountAction, Integer, Boolean> {
        /**
         * The newsletter option code, passed to login as its subscribe argument.
         */
        private final int subscribe;

        public ActualLoginTask(int newsletterOption) {
            subscribe = newsletterOption;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoginListener.showActivityIndicator();
        }

        @Override
        public Boolean doInBackground(OTAccountAction... params) {

            // Renames the worker thread with the task class name and thread id so its log lines
            // can be told apart.
            Thread.currentThread().setName(ActualLoginTask.this.getClass().getName() + " id=" + Thread.currentThread().getId());

            OtString theUserName = new OtString(mUsername);
            OtString thePassword = new OtString(mPassword);
            OtString theFirstName = new OtString(mFirstName);
            MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();

            accountManager.getStoredAccessToken();
            // The account stored before this attempt, compared after a successful login to detect
            // a switch to another user.
            String existingUser = accountManager.getStoredAccessToken().value;

            // If we're already authenticated, wait for any sync in progress to finish first.
            OTAccountAction actionResult = params[0];
            // Polls every 250 ms while a sync runs, posting its percent, and returns false if the
            // task is cancelled meanwhile.
            if (accountManager.isAuthenticated()) {
                while (SyncManager.getInstance().SyncInProgress()) {
                    SyncManager syncManager = SyncManager.getInstance();
                    double percent;
                    synchronized (syncManager.lock) {
                        // percentDone is read under the sync lock; Double.toString turns 42.5 into
                        // "42.5" for the status message.
                        percent = syncManager.percentDone;
                    }
                    String pctStr = Double.toString(percent);
                    Context context = LoginManager.this.mContext;
                    String formatString = context.getString(R.string.account_waiting_for_sync_msg);
                    String result = String.format(formatString, pctStr);
                    setStatusText(result);

                    if (isCancelled()) {

                        if (params[0] == OTAccountAction.ACTION_CREATE_ACCOUNT)
                            StackLogger.getInstance().printCallerWithMessage("Account Create - Login cancelled while waiting for sync to complete");
                        else
                            StackLogger.getInstance().printCallerWithMessage("Account View - Login cancelled while waiting for sync to complete");
                        return false;
                    }

                    try {
                        Thread.sleep(250);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // Also covers cancellation when no wait loop ran, because the account was not
            // authenticated.
            if (isCancelled()) {

                if (params[0] == OTAccountAction.ACTION_CREATE_ACCOUNT)
                    StackLogger.getInstance().printCallerWithMessage("Account Create - Login cancelled while waiting for sync to complete");
                else
                    StackLogger.getInstance().printCallerWithMessage("Account View - Login cancelled while waiting for sync to complete");
                return false;
            }

            // Since we *are* actually trying to log in, init the sync should it not already be running.
            SyncManager initManager = SyncManager.getInstance();
            // Resumes both sync services only if the sync manager is not yet initialized, resetting
            // first when flagged. The teardown below pauses them and clears initialized again,
            // whatever the login result.
            synchronized (initManager.lock) {
                if (!initManager.initialized) {
                    if (initManager.mNeedsReset) {
                        initManager.reset();
                    }
                    initManager.syncStateStore.Resume();
                    initManager.syncQueue.Resume();
                    initManager.initialized = true;
                }
            }

            if (params[0] == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                setStatusText(LoginManager.this.mContext.getString(R.string.account_attempting_registration));
            } else {
                setStatusText(LoginManager.this.mContext.getString(R.string.account_attempting_login));
            }

            // Do the login
            final Semaphore semaphore = new Semaphore(0);
            final AtomicBoolean loginSucceeded = new AtomicBoolean(false);
            // Holds -1 until the callback stores the real error code.
            final AtomicReference<Long> errorCode = new AtomicReference<>((-1L));

            if (actionResult == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                // Creation passes true and the first name; the login branch passes false and null.
                accountManager.login(theUserName, thePassword, true, this.subscribe, theFirstName,
                        (success, message, errCode) -> onCreateResult(errorCode, loginSucceeded, semaphore, success, message, errCode));
            } else { // Any other action is treated as a login.
                accountManager.login(theUserName, thePassword, false, this.subscribe, null,
                        (success, message, errCode) -> onLoginResult(errorCode, loginSucceeded, semaphore, success, message, errCode));
            }

            // Try to acquire the semaphore - it'll be released when the login callback
            // reports its result.
            try {
                // If interrupted by cancel(true), the wait ends with loginSucceeded still false,
                // so the failure branch runs.
                semaphore.acquire();
            } catch (InterruptedException e) {
            }

            // Now we check the result of the attempt.
            boolean returnResult;
            if (loginSucceeded.get() == true) {
                if (params[0] == OTAccountAction.ACTION_CREATE_ACCOUNT)
                    setStatusText(LoginManager.this.mContext.getString(R.string.account_success));
                else
                    setStatusText(LoginManager.this.mContext.getString(R.string.login_confirmed));
                returnResult = true;

                // A different, non-empty account stored before (compared ignoring case) triggers
                // the restart prompt; returning false here leads onPostExecute to call
                // failureCallback, and the sync teardown below is not reached.
                if (existingUser != null && existingUser.length() > 0 && !existingUser.equalsIgnoreCase(theUserName.value)) {
                    promptToRestart();
                    return false;
                }else
                // regRequest for bundle products on successful login/account creation and only when
                // the product for this hasn't been acted upon earlier.
                if (existingUser  == null ||
                        existingUser.length() == 0) {
                    // Runs only when no account was stored before this login.
                    final StoreManager storeManager = StoreManager.getInstance();
                    final CoreSettings coreSettings = SettingsManager.getInstance();
                    final OtString bundle = coreSettings.readString(
                            1232, null);
                    // Registration goes ahead only for a non-empty setting whose first character
                    // is not '0'.
                    if (bundle != null && bundle.value.length() != 0 &&
                            bundle.charAtIndex(0) != '0') {
                        final OtString previousChoiceBundle = coreSettings.readString(
                                1291, null);
                        // The value is saved afterwards, so each distinct value registers once:
                        // "A1" with nothing saved registers and saves "A1"; a later login with
                        // "A1" saved skips.
                        if (previousChoiceBundle == null ||
                                !bundle.equalsIgnoreCase(previousChoiceBundle)) {
                            final ObjectArray array = otApplication.Instance().GetBundledProductIds();
                            // The setting is saved even when there are no bundled product ids to
                            // register.
                            if (array != null && array.length > 0) {
                                storeManager.requestProductRegistration(array, null,
                                        new ObjectFactory(17));
                            }
                            coreSettings.saveString(1291,
                                    bundle, false);
                        }
                    }
                    //end of regRequest
                }

                // Posted from the worker thread on the default EventBus; onPostExecute later posts
                // a separate sticky event on LoginEventBus.
                EventBus.getDefault().post( new LoginSuccessEvent());

            } else {
                if (params[0] == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                    StackLogger.getInstance().printCallerWithMessage("Account Create - Creation Failure" + MelvoVioAccountManager.getInstance().getErrorMessage());
                    String errorMessage = MelvoVioAccountManager.getInstance().getErrorMessage();

                    // For account creation, error code 1026 leaves the status text unchanged; any
                    // other code shows the account manager's error message, or the unknown-error
                    // string when it is empty.
                    if (errorCode.get() != 1026L) {
                        if (errorMessage != null && !errorMessage.equals(""))
                            setStatusText(errorMessage);
                        else
                            setStatusText(LoginManager.this.mContext.getString(R.string.unknown_error));
                    }
                } else {
                    String errorMessage = MelvoVioAccountManager.getInstance().getErrorMessage();
                    if (errorMessage != null && !errorMessage.equals(""))
                        setStatusText(errorMessage);
                    else {
                        setStatusText(LoginManager.this.mContext.getString(R.string.unknown_error));
                    }
                }
                returnResult = false;
            }
            SyncManager syncManager = SyncManager.getInstance();

            // Tear down what was set up for the login attempt.
            synchronized (syncManager.lock) {
                // Pauses both sync services and clears initialized, including when sync was
                // already initialized before this login.
                if (syncManager.initialized) {
                    syncManager.syncStateStore.RequestPause();
                    syncManager.syncQueue.RequestPause();
                    syncManager.initialized = false;
                }
            }

            return returnResult;
        }

        @Override
        public void onPostExecute(Boolean result) {
            LoginListener listener = LoginManager.this.mLoginListener;
            listener.hideActivityIndicator();

            if (result.booleanValue()) {
                // Dismiss the login UI if it's being shown modally.

                Context context = LoginManager.this.mContext;
                // A popup context is dismissed instead of calling successCallback; the sticky
                // event below is posted in both cases.
                if (context instanceof OTFragmentPopup)
                    ((OTFragmentPopup) context).pop(null);
                else {
                    listener = LoginManager.this.mLoginListener;
                    listener.successCallback();
                }
                LoginEventBus.getDefault().postSticky(new LoginSuccessEvent());

            } else {
                LoginManager.this.mLoginListener.failureCallback();
            }
        }

        /**
         * Stores the code and message in the listener and the shared holders before releasing, so
         * doInBackground reads them once its acquire returns.
         */
        public void onLoginResult(AtomicReference<Long> errorCode,
                                   AtomicBoolean loginSucceeded, Semaphore semaphore,
                                   Boolean success, String message, Long errCode) {

            LoginListener listener = LoginManager.this.mLoginListener;
            listener.setLastCoreErrCode(errCode);
            errorCode.set(errCode);
            listener.setLastCoreErrMsg(message);
            loginSucceeded.set(success);

            semaphore.release();
        }

        /**
         * Does the same as onLoginResult for the account-creation call: record the outcome, then
         * release the semaphore.
         */
        public void onCreateResult(AtomicReference<Long> errorCode,
                                    AtomicBoolean loginSucceeded, Semaphore semaphore,
                                    Boolean success, String message, Long errCode) {

            LoginListener listener = LoginManager.this.mLoginListener;
            listener.setLastCoreErrCode(errCode);
            errorCode.set(errCode);
            listener.setLastCoreErrMsg(message);
            loginSucceeded.set(success);

            semaphore.release();
        }

        private void promptToRestart() {
            Handler handler = LoginManager.this.mTaskHandler;
            final LoginManager.LoginListener listener = LoginManager.this.mLoginListener;
            Objects.requireNonNull(listener);
            // MILLISECONDS.convert(1, SECONDS) is 1000, so the runnable is posted after one
            // second.
            handler.postDelayed(new MultiCallRunnable(listener, 27), MILLISECONDS.convert(1, SECONDS));
        }

        private void setStatusText(String fmt) {
            final String formatString = fmt;
            Handler handler = LoginManager.this.mTaskHandler;
            // doInBackground cannot touch views, so the update is posted to mTaskHandler's thread.
            handler.post(() -> LoginManager.this.mLoginListener.setStatusText(formatString));
        }
    }

    public enum OTAccountAction {
        ACTION_LOGIN,
        ACTION_CREATE_ACCOUNT
    }
    public static class LoginSuccessEvent {}

}
