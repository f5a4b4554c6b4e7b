/*
 * A clickable text span that, when tapped, logs an account-creation analytics event and opens the
 * privacy policy page with an ACTION_VIEW intent. It draws its text underlined in the theme's
 * accent color.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;

public class PrivacySpan extends ClickableSpan {
    public Context mActivity;
    public static final String URL = "https://www.bible-app.example/press/privacy.php";
    public static final String TERMS_URL = URL + "#terms";


    public PrivacySpan(Context activity) {
        super();
        this.mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsDelegate.Companion.logEvent("account_creation", "tap_privacy_policy");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URL));
        mActivity.startActivity(i);
    }

    @Override
    public void updateDrawState(@NotNull TextPaint textPaint) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        // With resolveRefs set to true, references are followed to the final value, so
        // typedValue.data holds the color that is then applied to the paint.
        theme.resolveAttribute(R.attr.otAccentColor, typedValue, true);
        textPaint.setColor(typedValue.data);
        textPaint.setUnderlineText(true);
    }
}
