/*
 * Event type codes; Conversion_Event makes batching attach breadcrumbs.
 */
package core.otFoundation.analytics;

public class AnalyticsManifestEventType {
    public static final int Conversion_Event = 2;
    public static final int Event = 1;
    public static final int Unspecified = 0;
}
