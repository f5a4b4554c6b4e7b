/*
 * One class serving two callbacks, selected by which constructor built it. With eventType 0 it is
 * a ListenerSet event that passes its stored event time, load info, media data, exception and
 * cancel flag to the onLoadError of each AnalyticsListener it is invoked with. With eventType 1 it
 * handles an HttpResponse: an error body may carry a JSON errorCode that either starts an
 * access-token refresh or triggers an authentication-failure notice before the response reaches
 * the stored callback.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.util.ListenerSet;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.io.IOException;

public final class RequestErrorHandler implements ListenerSet.Event, Callback
{

  @Override
  public final void invoke(Object arg)
  {
    switch (this.eventType)
    {
    case 0:
      {
        AnalyticsListener listener = (AnalyticsListener) arg;
        MediaLoadData mediaLoadData = (MediaLoadData) this.data;
        IOException error = (IOException) this.callback;
        listener.onLoadError((AnalyticsListener.EventTime) this.payload, (LoadEventInfo) this.info, mediaLoadData, error, this.retryable);
        return;
      }
    default:
        {
            HttpResponse response = (HttpResponse) arg;
            ApiClient client = (ApiClient) this.payload;
            int statusCode = response.statusCode;
            Callback callback = (Callback) this.callback;
            // Only a status of 400 or more with retryable set gets inspected; with retryable false
            // an error such as 401 goes straight to the callback at the end.
            if (statusCode >= 400 && this.retryable) {
                JsonValueNode value = response.getJson();
                JsonObjectWrapper json = value != null ? ComparableObject.asType(value, JsonObjectWrapper.class) : null;
                // A body that is not a JSON object gives errorCode 0, which matches neither
                // special code.
                long errorCode = json == null ? 0L : json.getLong("errorCode");
                if (errorCode == 1019) {
                    MelvoVioAuthHeaders headers = (MelvoVioAuthHeaders) this.info;
                    CancelToken token = (CancelToken) this.data;
                    // In the 1019 case the stored callback is not invoked here; it travels inside
                    // AccessTokenCallback together with a copy of the response.
                    HttpResponse newResponse = new HttpResponse(null, 204);
                    newResponse.copyFrom(response);
                    // Refresh the access token before the response is handed on.
                    MelvoVioAccountManager.getInstance().refreshAccessToken(new AccessTokenCallback(client, newResponse, headers, token, callback));
                    return;
                } else {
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

  /**
   * The five Object fields change meaning with eventType: for 0 they hold event time, load info,
   * media data and the IOException, with retryable holding the cancel flag; for 1 they hold
   * client, headers, token and callback.
   */
  public final int eventType;
  public final Object payload;
  public final Object info;
  public final Object data;
  public final Object callback;
  public final boolean retryable;

  public RequestErrorHandler(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled)
  {
    this.eventType = 0;
      this.payload = eventTime;
      this.info = loadEventInfo;
      this.data = mediaLoadData;
      this.callback = error;
      this.retryable = wasCanceled;
  }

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
