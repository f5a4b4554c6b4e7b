/*
 * Thin front for the analytics manager: every logEvent overload ends in
 * otAnalyticsManager.Instance().LogEvent, and the overloads without forceFlush pass false.
 */
package quabevio.melvovio.consent.flurry

import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.analytics.otAnalyticsManager

class AnalyticsDelegate {
    companion object {
        fun logEvent(eventContext: String, eventName: String) {
            // Resolves to the non-vararg Boolean overload, so no empty parameter array is built.
            logEvent(eventContext, eventName, false, )
        }

        fun logEvent(eventContext: String, eventName: String, vararg params: AnalyticsParam) {
            // The spread operator forwards the caller's params unchanged.
            logEvent(eventContext, eventName, false, *params)
        }

        fun logEvent(eventContext: String, eventName: String, forceFlush: Boolean, vararg params: AnalyticsParam) {
            otAnalyticsManager.Instance().LogEvent(eventContext, eventName, forceFlush, *params)
        }

        fun logEvent(eventContext: String, eventName: String, forceFlush: Boolean) {
            otAnalyticsManager.Instance().LogEvent(eventContext, eventName, forceFlush)
        }
    }
}
