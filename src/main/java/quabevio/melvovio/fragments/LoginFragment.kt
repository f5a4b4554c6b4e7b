/*
 * Runs a sign-in screen that can switch into an account-creation form, with mCreateAccount
 * deciding which button row, first-name field, newsletter container and consent switch are visible
 * and which analytics category is logged. onCreateView reads the launch Bundle, builds a
 * LoginManager with this fragment as its listener, binds every view and wires the handlers. A
 * login or create tap copies the text fields into LoginManager and calls initiateAccountAction,
 * and LoginManager reports back through the overridden callbacks for the progress indicator,
 * status text, success, failure and restart prompt. On success the fragment resets stored
 * interests, reinitialises the subscription feed and notifies SuccessCallback, while Listener
 * receives back and restart-confirmed events. A separate path validates the typed email, asks for
 * confirmation and runs a PasswordResetTask.
 */
package quabevio.melvovio.fragments

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Paint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.firstRun.repos.GatherInterestRepo
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.util.EmailValidator
import quabevio.melvovio.util.LoginManager
import quabevio.melvovio.util.NoTransformation
import quabevio.melvovio.util.PasswordResetTask
import quabevio.melvovio.util.UIUtils

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.settings.MelvoVioAccountManager

import java.util.Locale

import kotlin.collections.emptySet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import unnamed.ConsentSettings
import unnamed.OtString

class LoginFragment : Fragment(), LoginManager.LoginListener {
    /**
     * Starts false and is then overwritten from the IO coroutine started in init with each value
     * the first-run ad flow emits, so it can change off the main thread.
     */
    var shouldShowSubscription = false
    private lateinit var mRoot: ViewGroup
    private lateinit var mEmailAddressEditText: AutoCompleteTextView
    private lateinit var mProgress: View
    private lateinit var mPasswordEditText: EditText
    private lateinit var mFirstNameEditText: EditText
    private lateinit var mBack: View
    private lateinit var mShowPassword: CheckBox
    private lateinit var mDontButton: View
    private var mLoginManager: LoginManager? = null
    private lateinit var mLoginButtonLinearlayout: View
    private lateinit var mLoginButton: Button
    private lateinit var mNewUserButton: Button
    private lateinit var mCreateButton: Button
    private lateinit var mCancelButton: Button
    private lateinit var mNewUserButtonLinearlayout: View
    private lateinit var mLegal: TextView
    private lateinit var mNewsletterContainer: View
    private lateinit var mSwitch: SwitchCompat
    /**
     * Mode flag: true while the create-account form is shown. It comes from the "create-account"
     * argument and is then flipped by openCreateAccount and openLogin, and the switch visibility,
     * the password hint and the analytics categories all read it.
     */
    private var mCreateAccount: Boolean = false
    private var mListener: Listener? = null
    private var editColor: ColorStateList? = null
    private var mUsername: String? = null
    private var mPassword: String? = null
    private lateinit var mResetProgress: View
    private lateinit var mForgotPassword: TextView
    private var mLoginInfoText: String? = null
    private lateinit var mFrameLayoutLoginNotification: FrameLayout
    private lateinit var mLoginNotificationText: BaseTextView
    /**
     * Taken from "allow-create-account", defaulting to true; when false, the one-shot layout
     * listener hides the new-user button instead of opening create mode.
     */
    private var mAllowCreateAccount = true

    private var mShowLoginInfo: Boolean = false
    private var mAttemptCount: Int = 0

    /**
     * Holds the latest reset task, so a new reset request cancels one that is still running before
     * it starts.
     */
    private var mResetTask: PasswordResetTask? = null
    private var mSuccessCallback: SuccessCallback? = null

    /**
     * Sent as the "source" parameter of the open_login event; it stays "unknown" when the
     * arguments carry no LOGIN_FRAGMENT_SOURCE.
     */
    private var mLaunchSource = "unknown"

    init {
        // keeps track of whether the first-run subscription ad should be shown
        lifecycleScope.launch(Dispatchers.IO) {
            // The collection lives in the fragment's lifecycleScope from construction onward,
            // before any view exists, and collectLatest keeps only the newest emission.
            SubscriptionFeedRepo().showSubscriptionAd(SubscriptionLocationsEnum.FIRST_RUN).collectLatest {
                shouldShowSubscription = it
            }
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    fun setSuccessCallback(successCallback: SuccessCallback) {
        mSuccessCallback = successCallback
    }

    /**
     * Switching the password IME action to NEXT makes onPasswordEditorAction move focus to the
     * first-name field instead of logging in. Password and first name are cleared, but the email
     * is kept. updateSwitchData must run after mCreateAccount is set, because the switch is only
     * visible in create mode.
     */
    private fun openCreateAccount() {
        mCreateAccount = true
        mFirstNameEditText.visibility = View.VISIBLE
        mNewUserButtonLinearlayout.visibility = View.VISIBLE
        mLoginButtonLinearlayout.visibility = View.GONE
        mPasswordEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        mPasswordEditText.clearFocus()
        mPasswordEditText.setText("")
        mFirstNameEditText.setText("")
        mNewsletterContainer.visibility = View.VISIBLE
        AnalyticsDelegate.logEvent("account", "open_create_account")
        updateSwitchData()
    }

    /**
     * Restores the DONE action, so the keyboard's action key on the password field triggers login.
     * Unlike openCreateAccount, it does not clear the password text.
     */
    private fun openLogin() {
        mCreateAccount = false
        mLoginButtonLinearlayout.visibility = View.VISIBLE
        mFirstNameEditText.visibility = View.GONE
        mNewUserButtonLinearlayout.visibility = View.GONE
        mPasswordEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        mPasswordEditText.clearFocus()
        mNewsletterContainer.visibility = View.GONE
        updateSwitchData()
    }

    /**
     * Every editor action on the first-name field, whatever its actionId, clicks the create
     * button; returning false leaves the default IME handling in place.
     */
    fun onFirstNameEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        mCreateButton.callOnClick()
        return false
    }

    /**
     * The branch taken follows the imeOptions set by openCreateAccount or openLogin: NEXT in
     * create mode hands focus to the first-name field, and DONE in login mode clicks login.
     */
    fun onPasswordEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                mPasswordEditText.clearFocus()
                mFirstNameEditText.requestFocus()
            }
            EditorInfo.IME_ACTION_DONE -> {
                mLoginButton.callOnClick()
            }
            else -> {}
        }
        return false
    }

    /**
     * Only the email is trimmed. A password with spaces, such as " pw ", is sent as typed. No
     * local check is made here, and LoginManager reports the outcome through the listener
     * callbacks.
     */
    private fun onLoginClicked() {
        AnalyticsDelegate.logEvent("account", "begin_login")
        mUsername = mEmailAddressEditText.getText().toString().trim()
        mPassword = mPasswordEditText.getText().toString()
        mLoginManager?.setUsername(mUsername)
        mLoginManager?.setPassword(mPassword)
        mLoginManager?.initiateAccountAction(LoginManager.OTAccountAction.ACTION_LOGIN,
                LoginManager.newsletterChoice(mSwitch))
    }

    /**
     * Returns true and toasts the create error only when mPassword is the empty string. A null
     * password gives false, and so does "abc".
     */
    private fun showErrorMessage() = when {
        mPassword?.isEmpty() == true -> {
            context?.getString(R.string.account_create_error)?.let {
                setStatusText(it)
            }
            true
        }
        else -> false
    }

    /**
     * The password is the only field checked locally; the email and the first name go to
     * LoginManager as they are.
     */
    private fun onCreateAccountClicked() {
        mUsername = mEmailAddressEditText.getText().toString().trim()
        mPassword = mPasswordEditText.getText().toString()
        val firstName = mFirstNameEditText.getText().toString()

        // An empty password stops here, before the begin_create_account event is logged or
        // LoginManager is touched.
        if (showErrorMessage()) {
            return
        }

        AnalyticsDelegate.logEvent("account_creation", "begin_create_account")
        mLoginManager?.setUsername(mUsername)
        mLoginManager?.setPassword(mPassword)
        mLoginManager?.setFirstName(firstName)

        mLoginManager?.initiateAccountAction(LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT,
                LoginManager.newsletterChoice(mSwitch))
    }

    override fun hideActivityIndicator() {
        mProgress.visibility = View.GONE
    }

    /**
     * setRetainInstance keeps this instance across configuration changes, so a later onCreateView
     * can refill the password from an earlier attempt. When that happens the show-password
     * checkbox is hidden, until PasswordWatcher sees the field emptied again.
     */
    private fun populate() {
        val manager = MelvoVioAccountManager.getInstance()
        manager.getStoredAccessToken()
        // The value from the account manager's stored-access-token accessor becomes both mUsername
        // and the email field's text.
        mUsername = manager.getStoredAccessToken().value
        mEmailAddressEditText.setText(mUsername)
        mPasswordEditText.setText(mPassword)
        if (mPassword?.isNotEmpty() == true) {
            mShowPassword.visibility = View.GONE
        }
    }

    /**
     * Does nothing while the trust-region policy is null. Otherwise the switch shows only when the
     * policy is enabled and the form is in create mode, and its checked state always mirrors the
     * policy's isModified.
     */
    private fun updateSwitchData() {
        val data = TrustRegionHolder.trustRegion.policy

        data?.let {
            val toggleVisibility = if (data.enabled && mCreateAccount) {
                View.VISIBLE
            } else {
                View.GONE
            }
            mSwitch.visibility = toggleVisibility
            mSwitch.isChecked = data.isModified
        }
    }

    /**
     * Only logs analytics under the current mode's category; any user-facing message arrives
     * separately through setStatusText.
     */
    override fun failureCallback() {
        if (mCreateAccount) {
            AnalyticsDelegate.logEvent("account_creation", "create_account_failed")
        } else {
            AnalyticsDelegate.logEvent("account", "login_failed")
        }
    }

    /**
     * The keyboard is hidden through hideSoftKeyBoard, which waits 100 ms, while the progress view
     * becomes visible at once.
     */
    override fun showActivityIndicator() {
        hideSoftKeyBoard(mProgress)
        mProgress.visibility = View.VISIBLE
    }

    /**
     * Missing arguments keep the field defaults, which are login mode, creation allowed and no
     * info banner.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments

        if (args != null) {
            mCreateAccount = args.getBoolean("create-account")
            mAllowCreateAccount = args.getBoolean("allow-create-account", true)
            mShowLoginInfo = args.getBoolean("show_login_info", false)
            mLoginInfoText = args.getString("login_info_text", null)
            mLaunchSource = args.getString(LOGIN_FRAGMENT_SOURCE, "unknown")
        }

        if (mCreateAccount) {
            AnalyticsDelegate.logEvent("account_creation", "open_create_account")
        } else {
            AnalyticsDelegate.logEvent("account", "open_login", true,
                    AnalyticsParam("source", mLaunchSource))
        }

        // A new LoginManager is built on every onCreateView, with this fragment as its
        // LoginListener.
        mLoginManager = LoginManager(this, activity, null, null)
        setRetainInstance(true)
        mRoot = inflater.inflate(R.layout.fragment_login, container, false) as ViewGroup
        mLegal = mRoot.findViewById(R.id.subscribe_message)
        mNewsletterContainer = mRoot.findViewById(R.id.newsletter_container)
        mProgress = UIUtils.findView(mRoot, R.id.progress)

        mSwitch = mRoot.findViewById(R.id.subscribe_switch)

        mEmailAddressEditText = UIUtils.findView(mRoot, R.id.username_edittext) as AutoCompleteTextView
        mEmailAddressEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> onEmailFocusChanged(view, hasFocus) }

        mBack = mRoot.findViewById(R.id.back)
        mDontButton = mRoot.findViewById(R.id.skip_account_creation)
        mShowPassword = mRoot.findViewById(R.id.show_password)

        mForgotPassword = mRoot.findViewById(R.id.forgot_password)

        mResetProgress = mRoot.findViewById(R.id.progress_reset_password)

        mFrameLayoutLoginNotification = mRoot.findViewById(R.id.frame_notification)
        mLoginNotificationText = mRoot.findViewById(R.id.logininfotext)

        if (mShowLoginInfo) {
            mFrameLayoutLoginNotification.visibility = View.VISIBLE
            if (mLoginInfoText != null) {
                mLoginNotificationText.text = mLoginInfoText
            }
        }


        mBack.setOnClickListener { onBackClicked() }
        mDontButton.setOnClickListener { onSkipClicked() }
        // Fires once, after the first layout pass, when every button field has been bound. In
        // create mode, performClick runs openCreateAccount, which logs open_create_account under
        // "account" on top of the account_creation event logged above. The listener removes
        // itself, so later layouts do not reopen the form.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mCreateAccount && mAllowCreateAccount) {
                    mNewUserButton.performClick()
                } else if (!mAllowCreateAccount) {
                    mNewUserButton.visibility = View.GONE
                }
                mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })


        // The root background comes from the theme's otSecondaryBackground attribute.
        val color = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.otSecondaryBackground, color, true)
        mRoot.setBackgroundColor(color.data)
        mPasswordEditText = UIUtils.findView(mRoot, R.id.password_edittext) as EditText
        mPasswordEditText.addTextChangedListener(PasswordWatcher())

        mPasswordEditText.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            onPasswordEditorAction(
                    v, actionId,
                    event)
        }
        mPasswordEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> onPasswordFocusChanged(view, hasFocus) }

        mFirstNameEditText = UIUtils.findView(mRoot, R.id.firstname_edittext) as EditText
        mFirstNameEditText.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            onFirstNameEditorAction(
                    v, actionId,
                    event)
        }
        editColor = mPasswordEditText.textColors

        mNewUserButtonLinearlayout = UIUtils.findView(mRoot, R.id.newuser_button_linearlayout)
        mLoginButtonLinearlayout = UIUtils.findView(mRoot, R.id.login_button_linearlayout)

        mLoginButton = UIUtils.findView(mRoot, R.id.longin_button) as Button
        // Uppercasing with Locale.ROOT keeps the labels independent of the device language, for
        // example a Turkish locale's dotted i rules.
        val loginButtonText: String = mLoginButton.text.toString().uppercase(Locale.ROOT)
        mLoginButton.text = loginButtonText
        mLoginButton.setOnClickListener { onLoginClicked() }
        mNewUserButton = UIUtils.findView(mRoot, R.id.newuser_button) as Button
        val newUserButtonText: String = mNewUserButton.text.toString().uppercase(Locale.ROOT)
        mNewUserButton.text = newUserButtonText
        mNewUserButton.setOnClickListener { openCreateAccount() }
        mNewUserButtonLinearlayout = UIUtils.findView(mRoot, R.id.newuser_button_linearlayout)
        mCancelButton = mRoot.findViewById(R.id.cancel_button)
        val cancelButtonText: String = mCancelButton.text.toString().uppercase(Locale.ROOT)
        mCancelButton.text = cancelButtonText
        mCancelButton.setOnClickListener { openLogin() }
        mCreateButton = UIUtils.findView(mRoot, R.id.create_button) as Button
        val createButtonText: String = mCreateButton.text.toString().uppercase(Locale.ROOT)
        mCreateButton.text = createButtonText
        mCreateButton.setOnClickListener { onCreateAccountClicked() }
        // The view always starts in the login layout; create mode, if requested, is applied later
        // by the layout listener.
        mFirstNameEditText.visibility = View.GONE
        mNewUserButtonLinearlayout.visibility = View.GONE
        populate()
        updateSwitchData()

        LoginManager.linkPrivacyPolicy(mLegal)
        // Both stay hidden until ConsentSettings finishes fetching; its callback can later show
        // the new-user button.
        mNewsletterContainer.visibility = View.GONE
        mNewUserButton.visibility = View.GONE

        // onNewUserFlagChanged posts to the UI thread, so it does not matter which thread this
        // callback runs on.
        ConsentSettings.fetchConsentSettings {
            onNewUserFlagChanged()
        }

        // The clickable root consumes taps on empty areas through the no-op handler.
        mRoot.setOnClickListener { view -> onNoOpClick(view) }
        mShowPassword.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean -> onShowPasswordToggled(button, isChecked) }

        // Chooses the sent or invalid-address string, formats it with the email, hides the reset
        // spinner and shows the message as a long toast.
        val resetListener = object : PasswordResetTask.PasswordResetListener {
            override fun onEmailResult(email: String?, result: Boolean) {
                val emailMessage = OtString.format(getString(when {
                    result -> R.string.account_email_reset_pass_sent
                    else -> R.string.account_invalid_email_address_01
                }), email)
                mResetProgress.visibility = View.GONE
                Toast.makeText(activity, emailMessage.text, Toast.LENGTH_LONG).show()
            }
        }
        mForgotPassword.setPaintFlags(mForgotPassword.getPaintFlags()
                or Paint.UNDERLINE_TEXT_FLAG)

        mForgotPassword.setOnClickListener {
            requestPasswordReset(resetListener)
        }

        return mRoot
    }

    /**
     * If the fragment is no longer attached, activity is null and nothing runs.
     */
    fun onNewUserFlagChanged() {
        activity?.runOnUiThread {
            showNewUserButtonIfEnabled()
        }
    }

    /**
     * Only ever shows the button and never hides it; it does nothing until ConsentSettings.loaded
     * is true.
     */
    fun showNewUserButtonIfEnabled() {
        if (ConsentSettings.loaded) {
            mNewUserButton.visibility = View.VISIBLE
        }
    }

    /**
     * After the first tap the listener is swapped for one that returns at once, so dontClicked
     * runs at most once per created view.
     */
    private fun onSkipClicked() {
        // ignore further taps on the skip button
        mDontButton.setOnClickListener {
            return@setOnClickListener
        }
        dontClicked()
    }

    /**
     * A set Listener takes priority; the activity's back handling is the fallback.
     */
    private fun onBackClicked() {
        if (mListener != null) {
            mListener!!.onBackPressed()
        } else if (activity != null) {
            activity?.onBackPressed()
        }
    }

    /**
     * Uses the same Listener-first, activity-second order as onBackClicked.
     */
    private fun dontClicked() {
        // When the new first run has completed, the back action is sent here only, once.
        if (FirstRunUtil.newFirstRunCompleted) {
            if (mListener != null) {
                mListener?.onBackPressed()
            } else if (activity != null) {
                activity?.onBackPressed()
            }
            return
        }
        if (mListener != null) {
            mListener!!.onBackPressed()
        } else if (activity != null) {
            activity?.onBackPressed()
        }
    }

    /**
     * Validates the trimmed email before the dialog is shown, so the dialog text and the confirm
     * action both follow that one result. On confirm, a valid address starts a reset task, and an
     * invalid one moves focus to the email field and shows the keyboard. The analytics event is
     * logged on confirm in both branches.
     */
    fun requestPasswordReset(resetListener: PasswordResetTask.PasswordResetListener) {
        val validator = EmailValidator()
        val email = mEmailAddressEditText.getText().toString().trim()
        val valid = validator.validate(email)
        val dialogMessageBuilder = (if (valid) getString(R.string.account_email_password_reset) else getString(R.string.account_valid_email_addy_reqd)
                )
        UIUtils.showConfirmDialog(activity, dialogMessageBuilder
        ) { _, _ ->
            if (valid) {
                mResetProgress.visibility = View.VISIBLE
                // Cancels a reset that is still running before the replacement is created and
                // executed with the email.
                mResetTask?.cancel(true)
                mResetTask = PasswordResetTask(resetListener).also {
                    it.execute(email)
                }
            } else {
                mEmailAddressEditText.requestFocus()
                UIUtils.showSoftKeyboard(mEmailAddressEditText)
            }
            AnalyticsDelegate.logEvent("account",
                    "request_password_reset",
                    true,
                    AnalyticsParam("attempt_count", mAttemptCount),
                    AnalyticsParam("cancelled", valid))
        }
    }

    /**
     * When checked, NoTransformation shows the password as plain text; when unchecked,
     * PasswordTransformationMethod masks it again.
     */
    private fun onShowPasswordToggled(button: CompoundButton, isChecked: Boolean) {
        AnalyticsDelegate.logEvent(
            if (mCreateAccount) "account_creation" else "account",
            "toggle_show_password")

        if (isChecked) {
            mPasswordEditText.setTransformationMethod(NoTransformation())
        } else {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod())
        }
    }

    /**
     * A sample address is shown as the hint only while the field has focus; otherwise the
     * localized label is used.
     */
    private fun onEmailFocusChanged(v: View?, hasFocus: Boolean) {
        mEmailAddressEditText.hint = when {
            hasFocus -> "email@example.com"
            else -> getString(R.string.account_email)
        }
    }

    /**
     * The character-count hint appears only while the field has focus in create mode; in every
     * other case the plain password label is shown.
     */
    private fun onPasswordFocusChanged(v: View?, hasFocus: Boolean) {
        mPasswordEditText.hint = when {
            hasFocus && mCreateAccount ->
                getString(R.string.first_run_password_char_count)
            else ->
                getString(R.string.password)
        }
    }

    /**
     * Posts the keyboard hide to the view's message queue with a 100 ms delay rather than hiding
     * it at once.
     */
    private fun hideSoftKeyBoard(view: View) {
        view.postDelayed({
            UIUtils.hideSoftKeyboard(view)
        }, 100)
    }

    /**
     * Hides the keyboard that the password field may have opened whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        UIUtils.hideSoftKeyboard(mPasswordEditText)
    }

    /**
     * The dialog cannot be cancelled, so its only exit is Close, which goes through
     * onRestartConfirmed to Listener.onSuccess(true).
     */
    override fun promptToRestart() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(getString(R.string.account_change_restart))
                .setCancelable(false)
                .setPositiveButton("Close") { dialog, id -> onRestartConfirmed(this, dialog, id) }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Returns silently when the fragment is detached; otherwise every status message is shown as a
     * long toast.
     */
    override fun setStatusText(str: String) {
        val context = getContext()
        if (context == null) {
            return
        }
        Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show()
    }

    override fun setLastCoreErrCode(code: Long?) {

    }

    override fun setLastCoreErrMsg(str: String?) {

    }

    /**
     * Logs success under the mode's category, then resets gathered interests in a coroutine tied
     * to the view lifecycle. It reinitialises the subscription feed and stores an empty interest
     * set, then calls SuccessCallback. Purchases are verified only when the fragment was launched
     * with show_login_info.
     */
    override fun successCallback() {
        if (mCreateAccount) {
            AnalyticsDelegate.logEvent("account_creation", "create_account_succeeded")
        } else {
            AnalyticsDelegate.logEvent("account", "login_succeeded")
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val context = requireContext()
            GatherInterestRepo.resetHasGatheredInterests(context)
        }
        SubscriptionFeedParser.initializeFeed()
        FirstRunUtil.storeInterests(emptySet())
        if (mSuccessCallback != null) {
            mSuccessCallback!!.onLoginSuccess()
        }
        if (mShowLoginInfo) {
            GooglePlayBillingManager.verifyPurchases()
        }
    }

    /**
     * Host hooks: back and skip call onBackPressed, and closing the restart dialog calls
     * onSuccess(true).
     */
    interface Listener {
        fun onBackPressed()
        fun onCancel()
        fun onSuccess(reInitAnnotations: Boolean)
    }

    /**
     * Re-shows the show-password checkbox once the field is emptied, undoing the hiding done in
     * populate; it never hides the checkbox itself.
     */
    inner class PasswordWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // nothing to do
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // nothing to do
        }

        override fun afterTextChanged(s: Editable?) {
            if (s != null && s.length == 0) {
                mShowPassword.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called once on each successful login or account creation, after the local interest and feed
     * resets.
     */
    interface SuccessCallback {
        fun onLoginSuccess()
    }

    companion object {
        /**
         * Taps that only need consuming end here.
         */
        @JvmStatic
        fun onNoOpClick(view: View?) {

        }

        /**
         * Closing the restart prompt reports a verified success to the listener.
         */
        @JvmStatic
        fun onRestartConfirmed(fragment: LoginFragment, dialog: DialogInterface, which: Int) {
            fragment.mListener?.onSuccess(true)
        }

        /**
         * The Bundle is read in onCreateView under "create-account", "allow-create-account",
         * "show_login_info", "login_info_text" and LOGIN_FRAGMENT_SOURCE.
         */
        fun newInstance(args: Bundle): LoginFragment {
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Argument key whose value becomes mLaunchSource for the open_login analytics event.
         */
        const val LOGIN_FRAGMENT_SOURCE = "fragment_source"
    }
}
