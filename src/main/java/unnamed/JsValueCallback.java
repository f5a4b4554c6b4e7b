/*
 * Receives the string result of a WebView script evaluation and hands it to one of two static
 * handlers, picked by kind.
 */
package unnamed;

import android.webkit.ValueCallback;

import quabevio.melvovio.fragments.annotations.models.dataModels.QuillJavascriptInterface;
import quabevio.melvovio.fragments.reader.view.BibleWebView;

public final class JsValueCallback implements ValueCallback {
    public final int kind;

    public JsValueCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // The value is cast to String without a check. Kind 0 goes to the reader web view, and any
        // other kind goes to the Quill interface.
        String str = (String) obj;
        switch (this.kind) {
            case 0:
                BibleWebView.ignoreScriptResult(str);
                break;
            default:
                QuillJavascriptInterface.onEvaluateResult(str);
                break;
        }
    }
}
