/*
 * Finishes a request that needed a token refresh: when the refresh result has a true
 * "authenticated" value, the original request is sent again asynchronously through the client's
 * HttpClient with the same cancel token and callback. Otherwise the failure and the request host
 * are logged and the held error response goes to the callback. The held response is disposed once
 * either branch returns, and a null result counts as a failed refresh.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

public final class AccessTokenCallback implements Callback {
   public final ApiClient client;
   public final HttpResponse response;
   public final CancelToken cancelToken;
   public final MelvoVioAuthHeaders request;
   public final Callback callback;

   public AccessTokenCallback(
         ApiClient client, HttpResponse response, MelvoVioAuthHeaders request, CancelToken cancelToken,
         Callback callback
   ) {
      this.client = client;
      this.response = response;
      this.request = request;
      this.cancelToken = cancelToken;
      this.callback = callback;
   }

   @Override
   public final void invoke(Object obj) {
      CancelToken updatedCancelToken = cancelToken;
      JsonObjectWrapper result = (JsonObjectWrapper) obj;
      ApiClient apiClient = client;
      HttpResponse errorResponse = response;
      Callback eventCallback = callback;
      MelvoVioAuthHeaders originalRequest = request;

      try {
         if (result != null && result.isBooleanValue("authenticated")) {
            originalRequest.setBearerToken(false);
            HttpClient executor = (HttpClient) apiClient.executor;
            executor.sendAsync(originalRequest, updatedCancelToken, eventCallback);
         } else {
            otLogger.Instance().LogError("failed to refresh access token.");
            otLogger.Instance().LogError("URL was '" + originalRequest.host + "'");
            eventCallback.invoke(errorResponse);
         }
      } finally {
         // In the failure branch this runs right after the callback returns, so the callback must
         // be finished with the response by then.
         errorResponse.Dispose();
      }

   }
}
