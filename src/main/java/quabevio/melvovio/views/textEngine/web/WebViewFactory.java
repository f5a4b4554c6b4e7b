/*
 * Creates the engine view for a window; every call returns a new NormalWebView.
 */
package quabevio.melvovio.views.textEngine.web;

import android.content.Context;

public class WebViewFactory {

    public static AbstractTextEngineWebView newInstance(final Context context, final long windowID) {
        return new NormalWebView(context, windowID);
    }

}
