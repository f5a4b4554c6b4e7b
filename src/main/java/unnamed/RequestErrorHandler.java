package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

/**
 * Hands an API response on to its callback, first refreshing the access token when the server
 * reports code 1019 on a retryable request.
 */
public final class RequestErrorHandler implements Callback
{

  @Override
  public final void invoke(Object arg)
  {
    switch (this.eventType)
    {
    default:
        {
            HttpResponse response = (HttpResponse) arg;
            ApiClient client = (ApiClient) this.payload;
            int statusCode = response.statusCode;
            Callback callback = (Callback) this.callback;
            // Only failed responses on a handler built with retryable true are inspected;
            // everything else is passed straight to the callback.
            if (statusCode >= 400 && this.retryable) {
                JsonConvertible2 value = response.getJson();
                JsonObjectWrapper json = value != null ? ComparableObject.asType(value, JsonObjectWrapper.class) : null;
                // A missing or non-object JSON body is treated as errorCode 0, so it matches
                // neither special code.
                long errorCode = json == null ? 0L : json.getLong("errorCode");
                // Code 1019 hands a copy of the response and the original request details to
                // AccessTokenCallback after the token refresh; the callback is not invoked here.
                if (errorCode == 1019) {
                    MelvoVioAuthHeaders headers = (MelvoVioAuthHeaders) this.info;
                    CancelToken token = (CancelToken) this.data;
                    HttpResponse newResponse = new HttpResponse(null, 204);
                    newResponse.copyFrom(response);
                    // Refresh the access token before the response is handed on.
                    MelvoVioAccountManager.getInstance().refreshAccessToken(new AccessTokenCallback(client, newResponse, headers, token, callback));
                    return;
                } else {
                    // Code 1018 only logs and broadcasts HTTPAuthenticationFailed; the failed
                    // response still reaches the callback.
                    if (errorCode == 1018) {
                        otLogger.Instance().LogError("Invalid token encountered. User may need to re-login");
                        otNotificationCenter.Instance().PostNotification(client, "HTTPAuthenticationFailed");
                    }
                    callback.invoke(response);
                    return;
                }
            }
            callback.invoke(response);
            return;
        }
    }
  }

  public final int eventType;
  public final Object payload;
  public final Object info;
  public final Object data;
  public final Object callback;
  public final boolean retryable;

  public RequestErrorHandler(ApiClient client, boolean retryable, MelvoVioAuthHeaders headers, CancelToken token, Callback callback)
  {
    this.eventType = 1;
  this.payload = client;
  this.info = headers;
  this.data = token;
  this.callback = callback;
  this.retryable = retryable;
  }
}
