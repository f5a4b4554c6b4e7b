/*
 * Contract for turning queued analytics events into batches and starting their posting.
 */
package core.otFoundation.analytics;

import unnamed.Listener;

public interface IAnalyticsBatchCreator extends Listener {
    int GetMaxEventsPerBatch();

    void OnResume();

    void ProcessBatchesAsync();

    void ProcessBatchesAsync(boolean entireQueue);
}
