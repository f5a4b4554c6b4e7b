/*
 * A batch built as JSON: events are added one at a time, then its id, event count and JSON text
 * are read.
 */
package core.otFoundation.analytics;

import unnamed.CalendarDate;
import unnamed.JsonArrayList;
import unnamed.Listener;

public interface IAnalyticsBatchJson extends Listener {
    void AddEvent(String eventId, CalendarDate date, String eventContext, String eventName, String eventParams, JsonArrayList breadcrumbs);

    String GetBatchId();

    int GetEventCount();

    String GetJsonString();
}
