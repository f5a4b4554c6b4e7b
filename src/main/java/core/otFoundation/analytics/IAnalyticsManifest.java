/*
 * Gives, for each event context and name, its behavior flags and type code; filled by parsing JSON
 * and carries a version string.
 */
package core.otFoundation.analytics;

import unnamed.Listener;

public interface IAnalyticsManifest extends Listener {
    int GetEventBehavior(String eventContext, String eventName);

    int GetEventType(String eventContext, String eventName);

    String GetVersion();

    boolean IsInitialized();

    void ParseJsonManifest(String jsonString);

    void SetInitialized(boolean initialized);
}
