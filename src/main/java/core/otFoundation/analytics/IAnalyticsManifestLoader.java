/*
 * Loads manifests asynchronously, either today's into a given manifest or a date range into a
 * queue, then runs the callback.
 */
package core.otFoundation.analytics;

import unnamed.CalendarDate;
import unnamed.LinkedQueue;
import unnamed.Listener;
import unnamed.VoidAction;

public interface IAnalyticsManifestLoader extends Listener {
    void LoadManifestRange(LinkedQueue manifests, CalendarDate fromDate, CalendarDate date, VoidAction callback);

    void LoadTodaysManifest(IAnalyticsManifest manifest, VoidAction callback);
}
