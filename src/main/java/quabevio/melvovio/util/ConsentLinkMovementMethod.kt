/*
 * Lets the base link movement method handle touches on links in a TextView, and logs a
 * privacy-policy analytics event when a touch release is reported as handled.
 */
package quabevio.melvovio.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import quabevio.melvovio.consent.flurry.AnalyticsDelegate

class ConsentLinkMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        val result = super.onTouchEvent(widget, buffer, event)
        // Logs once per gesture, on the release, and only when the base class reports the event as
        // handled.
        if (event != null && result && event.action == MotionEvent.ACTION_UP) {
            AnalyticsDelegate.logEvent("privacy_settings", "open_privacy_policy")
        }
        return result
    }
}
