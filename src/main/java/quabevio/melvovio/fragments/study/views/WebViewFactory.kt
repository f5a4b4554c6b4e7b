/*
 * Creates a new WebView for whatever Context it is given.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context
import android.webkit.WebView

private object WebViewFactory : (Context) -> WebView {
    override fun invoke(context: Context) = WebView(context)
}
