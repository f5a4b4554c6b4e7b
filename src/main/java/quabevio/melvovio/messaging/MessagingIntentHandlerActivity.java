package quabevio.melvovio.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.activities.QuabeVioMainActivity;

/**
 * Opened from a push message notification: hands the message's extras, marked as a messaging
 * intent, to QuabeVioMainActivity, which opens the message's url, and closes.
 */
public class MessagingIntentHandlerActivity extends Activity {
    public static final String INTENT_TYPE_MESSAGING = "INTENT_TYPE_MESSAGING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(INTENT_TYPE_MESSAGING, "MESSAGING");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
