/*
 * Builds absolute analytics service URLs by joining a fixed scheme, domain, API root and path with
 * an empty separator. The class is stateless, and each method returns a fresh string. For the
 * test-variant lookup, it adds a query string built from the device display name and, when one
 * exists, the signed-in user id.
 */
package core.otFoundation.analytics;

import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import unnamed.CalendarDate;
import unnamed.OtString;
import unnamed.StringUtil;

public class otAnalyticsUrlManager
{
    private static final String Batch = "/events";
    private static final String ApiRoot = "/api/v1";
    private static final String Domain = "analytics.example";
    private static final String Scheme = "https://";
    private static final String Manifest = "/event_manifest";
    private static final String ManifestArray = "/event_manifests";
    private static final String TestVariantBase = "/variant";
    private static final String iOSMetrics = "/metrics_and_diagnostics/ios";

    public static String BatchReport()
    {
        return OtString.joinVarargs("", Scheme, Domain, ApiRoot, Batch);
    }

    public static String EventManifest()
    {
        return OtString.joinVarargs("", Scheme, Domain, ApiRoot, Manifest);
    }

    public static String EventManifestDateRange(CalendarDate fromDate, CalendarDate toDate)
    {
        // Both dates use the yyyy-MM-dd pattern, giving a path of the form
        // .../event_manifests/from/<from>/to/<to>.
        String from = fromDate.formatWith("yyyy-MM-dd");
        String to = toDate.formatWith("yyyy-MM-dd");
        return OtString.joinVarargs("", Scheme, Domain, ApiRoot, ManifestArray, "/from/", from, "/to/", to);
    }

    public static String SetTestVariant()
    {
        return OtString.joinVarargs("", Scheme, Domain, ApiRoot, TestVariantBase);
    }

    public static String TestVariant(int experiment)
    {
        // The install id is the device display name passed through StringUtil.encode before it
        // goes into the query.
        String installId = StringUtil.encode(new OtString(otDevice.getInstance().getDisplayName())).value.toString();
        String url = String.format("?experiment_id=%1$d&install_id=%2$s", (long)experiment, installId);
        long customerId = MelvoVioAccountManager.getInstance().getUserId();
        // customer_id is added only for a positive user id; experiment 7 and user 42 give
        // "?experiment_id=7&install_id=<id>&customer_id=42", while user 0 leaves it off.
        if (customerId > 0) {
            url = String.format("%1$s&customer_id=%2$d", url, customerId);
        }

        // The query string is appended directly after "/variant" with no slash between.
        return OtString.joinVarargs("", Scheme, Domain, ApiRoot, TestVariantBase, url);
    }

    public static String iOSMetricsAndDiagnostics()
    {
        return OtString.joinVarargs("", Scheme, Domain, ApiRoot, iOSMetrics);
    }
}
