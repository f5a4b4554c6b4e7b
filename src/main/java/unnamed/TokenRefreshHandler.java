/*
 * Handles the outcome of an access-token refresh for an account manager. The no-argument invoke
 * covers an invalid refresh token: it logs, calls back with null and posts
 * HTTPAuthenticationFailed. invoke_3 takes the JSON body and the HTTP response. It hands a
 * successful reply to the password manager and flags the stored refresh token on error 1018. Then,
 * under the account manager's lock, it drains the queued refresh requests and clears the
 * in-progress flag. Queued callbacks and then the own callback run after the lock, all receiving
 * the same object: the reply, or null.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;

import java.util.Iterator;

public final class TokenRefreshHandler implements VoidAction, PairConsumer {
    public final MelvoVioAccountManager accountManager;
    public final Callback callback;

    public TokenRefreshHandler(MelvoVioAccountManager melvoVioAccountManager, Callback callback) {
        this.accountManager = melvoVioAccountManager;
        this.callback = callback;
    }


    @Override
    public void invoke() {
        MelvoVioAccountManager melvoVioAccountManager = this.accountManager;
        otLogger.Instance().LogInfo("Account manager has invalid refresh token - posting auth failed notification", "Auth");
        // The callback runs before the notification is posted, so the caller sees the null result
        // first.
        this.callback.invoke(null);
        otNotificationCenter.Instance().PostNotification(melvoVioAccountManager, "HTTPAuthenticationFailed");
    }

    @Override
    public void invoke_3(Object json, Object response) {
        MelvoVioAccountManager melvoVioAccountManager = this.accountManager;
        Callback callback = this.callback;
        JsonObjectWrapper jsonObjectWrapper = (JsonObjectWrapper) json;
        HttpResponse httpResponse = (HttpResponse) response;
        ObjectArray typedList;
        // The status checks, the copy and clear of the pending list, and the flag reset all happen
        // together inside this lock.
        synchronized (melvoVioAccountManager.lock) {
            // Success needs both a JSON body and a success status, and httpResponse must be
            // non-null because it is read in every branch. A failing status is logged as such
            // whether or not a body exists, and only a success status with no body reaches the
            // last branch.
            if (jsonObjectWrapper != null && httpResponse.isSuccess()) {
                if (jsonObjectWrapper.isBooleanValue("authenticated")) {
                    otLogger.Instance().LogDebug("Account manager got valid token refresh response", "Auth");
                    otPasswordManager.logAuthDetails("fetched from server via token refresh", jsonObjectWrapper);
                    // If removeAuthentication returns false, the result becomes null, so every
                    // queued request and the callback see a failure.
                    if (melvoVioAccountManager.passwordManager.removeAuthentication(jsonObjectWrapper)) {
                        otLogger.Instance().LogInfo("Account manager successfully refreshed access token", "Auth");
                        JsonObjectWrapper authentication = melvoVioAccountManager.passwordManager.getAuthentication();
                        otPasswordManager.logAuthDetails("loaded from keychain after update", authentication);
                    } else {
                        otLogger.Instance().LogError("Account manager failed to save refreshed auth token to password manager!", "Auth");
                        jsonObjectWrapper = null;
                    }
                } else {
                    long errorCode = jsonObjectWrapper.getLong("errorCode");
                    String message = jsonObjectWrapper.getString("error");
                    otLogger.Instance().LogWarning(String.format("Account manager got token refresh response with valid json but no authenticated flag - error code %1$d, message '%2$s', HTTP code %3$d", Long.valueOf(errorCode), message, Integer.valueOf(httpResponse.statusCode)), "Auth");
                    // For error 1018, the stored authentication gets refresh_token_invalid set to
                    // true and is passed back to removeAuthentication under the password manager's
                    // own lock. If nothing is stored, nothing changes.
                    if (errorCode == 1018) {
                        otLogger.Instance().LogInfo("Account manager marking refresh token as invalid", "Auth");
                        otPasswordManager otpasswordmanager = melvoVioAccountManager.passwordManager;
                        synchronized (otpasswordmanager.lock) {
                            JsonObjectWrapper authentication2 = otpasswordmanager.getAuthentication();
                            if (authentication2 != null) {
                                authentication2.putBoolean("refresh_token_invalid", true);
                                otpasswordmanager.removeAuthentication(authentication2);
                            }
                        }
                    }
                }
            } else if (!httpResponse.isSuccess()) {
                otLogger.Instance().LogWarning(String.format("Got non-success response code from token refresh: %d", Integer.valueOf(httpResponse.statusCode)), "Auth");
            } else {
                otLogger.Instance().LogWarning("Account manager got token refresh response with no json object", "Auth");
            }
            // A snapshot is taken before clearing, so the queued requests can still be served
            // after the lock is released.
            typedList = melvoVioAccountManager.pendingRefreshes.toTypedList();
            melvoVioAccountManager.pendingRefreshes.Clear();
            melvoVioAccountManager.refreshInProgress = false;
        }
        // Queued callbacks run outside the lock; the iterator is cast to ArrayIterator, so
        // toTypedList must yield that iterator type.
        Iterator it = typedList.iterator();
        while (true) {
            ArrayIterator arrayIterator = (ArrayIterator) it;
            if (!arrayIterator.hasNext()) {
                break;
            }
            ItemHolder itemHolder = (ItemHolder) arrayIterator.next();
            otLogger.Instance().LogDebug("Account manager fulfilling queued access token refresh request", "Auth");
            itemHolder.callback.invoke(jsonObjectWrapper);
        }
        // The original requester is served after all the queued ones.
        callback.invoke(jsonObjectWrapper);
        // A 1018 reply also posts HTTPAuthenticationFailed, once all callbacks have run. A null
        // result never posts it, including after a failed save.
        if (jsonObjectWrapper != null && jsonObjectWrapper.getLong("errorCode") == 1018) {
            otLogger.Instance().LogDebug("Account manager posting auth failed notification after receiving invalid token code", "Auth");
            otNotificationCenter.Instance().PostNotification(melvoVioAccountManager, "HTTPAuthenticationFailed");
        }
    }
}
