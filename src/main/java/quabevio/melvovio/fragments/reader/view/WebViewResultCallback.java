/*
 * Hands each string this ValueCallback receives straight to
 * BibleWebViewKt$BibleWebViewComposable$2$2.onResizeResult, unchanged.
 */
package quabevio.melvovio.fragments.reader.view;

import android.webkit.ValueCallback;

public final class WebViewResultCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String value) {
        BibleWebViewKt$BibleWebViewComposable$2$2.onResizeResult(value);
    }
}
