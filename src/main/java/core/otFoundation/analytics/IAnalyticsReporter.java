/*
 * Posts a stored batch by its row id; the callback lets the reporter rebuild the batch from a
 * connection.
 */
package core.otFoundation.analytics;

import unnamed.BiFunction2;
import unnamed.CancelToken;
import unnamed.Listener;

public interface IAnalyticsReporter extends Listener {
    void Post(long id, BiFunction2 callback, CancelToken cancelToken);

    void PostAsync(long id, BiFunction2 callback);

    void PostAsync(long id, boolean entireQueue, BiFunction2 callback);
}
