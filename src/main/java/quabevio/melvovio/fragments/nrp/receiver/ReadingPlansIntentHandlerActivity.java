package quabevio.melvovio.fragments.nrp.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.activities.QuabeVioMainActivity;

/**
 * Opened from a reading plan reminder: hands the reminder's extras (INTENT_TYPE_NRP, PLAN_ID...)
 * to the main activity as a new task, which then opens the plan, and closes.
 */
public class ReadingPlansIntentHandlerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            bundle.putBoolean("IS_NEW_TASK", true);
            Intent main = new Intent(this, QuabeVioMainActivity.class);
            main.putExtras(bundle);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
        }
        finish();
    }
}
