/*
 * Static wrappers for newer platform calls: build a LineBreakConfig, apply it to a
 * StaticLayout.Builder, and allow algorithmic darkening on WebSettings. These classes and methods
 * do not exist on older Android API levels, so a call there fails.
 */
package unnamed;

import android.graphics.text.LineBreakConfig;
import android.text.StaticLayout;
import android.webkit.WebSettings;

public abstract class ApiCompat2 {
    public static LineBreakConfig.Builder newLineBreakConfigBuilder() {
        return new LineBreakConfig.Builder();
    }

    public static void applyLineBreakConfig(StaticLayout.Builder builder, LineBreakConfig config) {
        builder.setLineBreakConfig(config);
    }

    public static void enableAlgorithmicDarkening(WebSettings settings) {
        settings.setAlgorithmicDarkeningAllowed(true);
    }
}
