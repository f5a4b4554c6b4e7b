/*
 * A clickable text span that sends a tapped disclaimer link to UrlUtil, choosing the handler by
 * URI scheme.
 */
package quabevio.melvovio.store.viewModels

import android.text.style.ClickableSpan
import android.view.View

import quabevio.melvovio.util.url.UrlUtil

import java.net.URI

class DisclaimerSpan(private val url: URI, private val urlUtil: UrlUtil) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Does nothing once the context held by urlUtil is gone.
        urlUtil.contextRef.get() ?: return

        // Schemes other than http, https and melvovio are ignored.
        when {
            url.scheme == "http" || url.scheme == "https" -> urlUtil.handleHttpUrl(url.toString())
            url.scheme == "melvovio" -> urlUtil.handleCustomUrl(url.toString())
        }
    }
}
