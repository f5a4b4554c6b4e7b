package unnamed

import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.logging.otLogger
import core.otFoundation.settings.MelvoVioAccountManager
import core.otFoundation.zip.android.AndroidZipArchive

/**
 * One adapter for many callback interfaces; [kind] picks the call a shared method makes,
 * and [target] and [argument] carry its inputs.
 */
class CallbackAdapter2(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : ValueSupplier,
    Callback,
    VoidAction {

    /**
     * This constructor puts the String first as target, so the argument order differs from the
     * primary constructor.
     */
    constructor(argument: Any?, kind: Int, target: String?) : this(target, argument, kind)

    /**
     * Each interface method ignores kind unless it switches on it itself, so one instance answers
     * every interface with a fixed call.
     */
    override fun invoke() {
        RegisterProductsTask.registerBookSetIdsFor(target as ArrayList<*>?, argument as VoidAction?)
    }

    override fun invoke_2(): Any? {
        return AndroidZipArchive.openZipFile(target as AndroidZipArchive?, argument as DatabaseStore?)
    }

    /**
     * Kinds other than 0, 1, 24 and 25 do nothing.
     */
    override fun invoke(arg: Any?) {
        when (this.kind) {
            0 -> {
                val params = arg as JsonObjectWrapper?
                AnalyticsParam.addStringParam(
                    target as String?,
                    argument as String?,
                    params
                )
            }
            1 -> {
                val params = arg as JsonObjectWrapper?
                AnalyticsParam.addValueParam(
                    target as String?,
                    argument as JsonConvertible?,
                    params
                )
            }
            24 -> {
                // Records the server's error text, if any, before handing the response on.
                val manager = target as MelvoVioAccountManager
                // Target and response are cast without '?', so a null response throws a
                // TypeCastException here.
                val callback = argument as DispatchRunnable?
                val response = arg as HttpResponse
                // json is null when the parsed body is not a dictionary, and lastError is then
                // cleared.
                val json = ComparableObject.asType(response.getJson(), JsonObjectWrapper::class.java)
                // The write is made under manager.lock so readers of lastError never see it
                // partway through a change.
                synchronized(manager.lock) {
                    manager.lastError = json?.getString("error")
                }
                // The callback is run outside the lock and always gets the response, even on
                // error.
                callback!!.invoke_3(json, response)
            }
            25 -> {
                // Token refresh result: logs failures, records the error text, then hands the response on.
                val manager = target as MelvoVioAccountManager
                val callback = argument as TokenRefreshHandler?
                val response = arg as HttpResponse
                val json = ComparableObject.asType(response.getJson(), JsonObjectWrapper::class.java)
                val error: String?
                if (json != null) {
                    error = json.getString("error")
                    // This is logged when error text is present or the code is positive. A code of
                    // 0 or less with no text counts as success.
                    val errorCode = json.getLong("errorCode")
                    if (error != null || errorCode > 0L) {
                        val shownError = error ?: "<none>"
                        otLogger.Instance()
                            .LogError(
                                String.format("Error from refresh token call: '%1\$s', code %2\$d", shownError, errorCode),
                                "Auth"
                            )
                    }
                } else {
                    // A null json with a failed status is logged, but lastError is cleared, not
                    // set.
                    if (!response.isSuccess()) {
                        otLogger.Instance()
                            .LogError(
                                String.format("Non-success response code from refresh token call: %d", response.statusCode),
                                "Auth"
                            )
                    }
                    error = null
                }
                // lastError is written after logging and before the callback, so the callback sees
                // the updated value.
                synchronized(manager.lock) {
                    manager.lastError = error
                }
                callback!!.invoke_3(json, response)
            }
        }
    }
}
