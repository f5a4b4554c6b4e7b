/*
 * Holds the delete-account screen state in a StateFlow that starts on the warning overview and
 * carries the callback that starts deletion. When the UI calls that callback, an authenticated
 * form POST goes out on the IO dispatcher. The JSON reply's success flag then moves the state to
 * request received or error. After construction only the view state field changes; the username
 * and the callback stay as first built.
 */
package quabevio.melvovio.fragments.accountStatus.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.accountStatus.models.DeleteAccountViewStateEnum
import quabevio.melvovio.fragments.accountStatus.stateModels.DeleteAccountStateModel
import core.otFoundation.settings.MelvoVioAccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.MelvoVioAuthHeaders
import unnamed.CancelToken
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.UrlBuilder2

class DeleteAccountViewModel : ViewModel() {
    /**
     * The username is read once, when the view model is built, and falls back to an empty string
     * when the stored token has none.
     */
    private val _deleteStateModel: MutableStateFlow<DeleteAccountStateModel> = MutableStateFlow(
        DeleteAccountStateModel(
            username = MelvoVioAccountManager.getInstance().getStoredAccessToken().value?:"",
            deleteRequestViewStateEnum = DeleteAccountViewStateEnum.WARNING_OVERVIEW,
            onDeleteAccount = this::onDeleteAccount
        )
    )

    val deleteStateModel: StateFlow<DeleteAccountStateModel> = _deleteStateModel.asStateFlow()


    /**
     * Private, so the UI reaches it only through the onDeleteAccount callback stored in the state
     * model.
     */
    private fun onDeleteAccount() {
        // Runs on the IO dispatcher because sendSync is a synchronous call, and viewModelScope
        // cancels the coroutine when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val formBody = FormBodyBuilder(true)
            val client = ApiClient()
            val url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/store/", "support_delete_account")
            val request = MelvoVioAuthHeaders(HttpMethod.POST, url, 1)
            request.applyRequest(formBody)
            val textResponse = client.sendSync(request, CancelToken.INSTANCE).readString()

            try {
                val responseJson = JSONObject(textResponse)
                // optBoolean yields false when the key is missing or not convertible to a boolean,
                // so a reply such as {"error":1} shows ERROR_OCCURRED.
                if (responseJson.optBoolean("success")) {
                    updateDeleteStateModel(deleteRequestViewStateEnum = DeleteAccountViewStateEnum.REQUEST_RECEIVED)
                } else {
                    updateDeleteStateModel(deleteRequestViewStateEnum = DeleteAccountViewStateEnum.ERROR_OCCURRED)
                }
            } catch (e: JSONException) {
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            } catch (e: NullPointerException) {
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Passing null keeps the current view state. update retries its copy atomically against
     * concurrent changes, so the IO coroutine can call it directly.
     */
    private fun updateDeleteStateModel(deleteRequestViewStateEnum: DeleteAccountViewStateEnum? = null) {
        _deleteStateModel.update {
            it.copy(deleteRequestViewStateEnum = deleteRequestViewStateEnum ?: it.deleteRequestViewStateEnum)
        }
    }
}
