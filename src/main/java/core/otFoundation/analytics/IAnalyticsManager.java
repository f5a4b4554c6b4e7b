/*
 * Entry point for logging analytics events by context and name, with optional parameters and a
 * showsAreas flag. It also looks up an experiment's variant, which arrives through a completion
 * callback rather than a return value.
 */
package core.otFoundation.analytics;

import unnamed.Callback;
import unnamed.IndexedSequence;
import unnamed.Listener;

public interface IAnalyticsManager extends Listener {
    void GetExperimentVariant(int experiment, Callback completionHandler);

    void LogEvent(String eventContext, String eventName);

    void LogEvent(String eventContext, String eventName, IndexedSequence params);

    void LogEvent(String eventContext, String eventName, boolean showsAreas);

    void LogEvent(String eventContext, String eventName, boolean showsAreas, IndexedSequence params);

    void LogEvent(String eventContext, String eventName, boolean showsAreas, AnalyticsParam... params);

    void LogEvent(String eventContext, String eventName, AnalyticsParam... params);
}
