/*
 * Debug variant of NormalWebView: it turns on WebView content debugging and logs each page console
 * message, tagged with the window id, before loading the home page.
 */
package quabevio.melvovio.views.textEngine.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.KITKAT)
class NormalDebugWebView extends NormalWebView {

    public NormalDebugWebView(final Context context, final long windowID) {
        super(context, windowID);
    }

    @Override
    public void init() {
        // Process-wide switch that affects every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(true);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                Log.d("TextEngine #" + mWindowID, consoleMessage.message() + " | from line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the message as handled.
                return true;
            }
        });
        super.init();
    }
}
