package quabevio.melvovio.fragments.reader.models.dataModels;

import android.webkit.ValueCallback;

    /**
     * Forwards the string result of a JavaScript evaluation unchanged to RunJavascriptOnPage's result handler.
     */
    public final class JavascriptResultCallback implements ValueCallback<String> {

        @Override
        public final void onReceiveValue(String value) {
            QuabeVioCoreInterface.onEvaluateResult(value);
        }
    }
