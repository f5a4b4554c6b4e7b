package quabevio.melvovio.account.viewmodels

import android.content.Context
import android.widget.Toast

import androidx.lifecycle.viewModelScope

import quabevio.melvovio.util.LoginManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class currently simply decouples callbacks for a
 * success and/or failure from the ViewModel in order to
 * launch the success and/or failure callbacks on the success/failure of
 * login/create account calls in the LoginManager.
 */
internal class AccountLoginListener(private val viewModel: AccountViewModel) : LoginManager.LoginListener {
    /**
     * These handlers are reassigned on every request and may be swapped while a failure is being
     * handled; if one is null, that outcome is ignored.
     */
    var mSuccessCallback: (() -> Unit)? = null
    var mFailureCallback: (() -> Unit)? = null
    var mContext: Context? = null
    var mLastCoreErrorMsg: String = ""
    /**
     * This keeps the last code reported and is not reset between requests, so a stale value can
     * remain from an earlier attempt.
     */
    var mLastCoreErrorCode: Long = 0
    var mLastAction: LoginManager.OTAccountAction = LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT

    override fun successCallback() {
        mSuccessCallback?.invoke()
    }

    override fun setLastCoreErrCode(code: Long) {
        mLastCoreErrorCode = code
    }

    override fun hideActivityIndicator() {
    }

    override fun promptToRestart() {
    }

    override fun setLastCoreErrMsg(str: String?) {
        mLastCoreErrorMsg = str ?: ""
    }

    override fun setStatusText(textToDisplay: String?) {
        // Toast must be shown on the main thread, so it is posted there; if no context is set,
        // nothing is shown.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            mContext?.let {
                Toast.makeText(it, textToDisplay, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun failureCallback() {
        mFailureCallback?.invoke()
    }

    override fun showActivityIndicator() {
    }
}
