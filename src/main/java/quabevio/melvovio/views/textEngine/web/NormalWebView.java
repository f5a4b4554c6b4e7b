/*
 * Concrete engine view whose init loads the bundled home page, both at construction and on reset.
 */
package quabevio.melvovio.views.textEngine.web;

import android.content.Context;

public class NormalWebView extends AbstractTextEngineWebView {

    public NormalWebView(final Context context, final long windowID) {
        super(context, windowID);
    }

    @Override
    public void init() {
        this.loadUrl(getHomeUrl());
    }
}
