/*
 * Bit flags for event handling, tested by mask; NotSet is 0.
 */
package core.otFoundation.analytics;

public class AnalyticsManifestEventBehavior {
    public static final int Breadcrumb = 4;
    public static final int Ignore = 1;
    public static final int Log = 2;
    public static final int NotSet = 0;
}
