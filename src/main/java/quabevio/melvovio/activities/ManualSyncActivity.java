/*
 * Shows the sync prompt by placing a ManualSyncFragment in the single-pane layout, with this
 * activity as its listener. Cancelling opens the main activity. Confirming closes this screen and
 * starts the sync against the main activity instance that ActivityManager returns rather than this
 * one.
 */
package quabevio.melvovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.ManualSyncFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.NavUtils;

import com.melvovio.bible.BaseActivity;

public class ManualSyncActivity extends BaseActivity implements ManualSyncFragment.Listener {

    /**
     * Pads the root by the combined system bar, navigation bar and cutout insets and returns
     * CONSUMED so nothing below sees them again.
     */
    public static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.navigationBars()
                | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    private static final String TAG = "ManualSyncActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pane);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), ManualSyncActivity::applySystemBarInsets);
        setTitle(R.string.sync);

        // Only on first creation; on recreation the fragment manager restores the "manual-sync"
        // fragment, so adding it here would duplicate it.
        if (savedInstanceState == null) {

            ManualSyncFragment fragment = ManualSyncFragment.newInstance();
            fragment.setListener(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.root, fragment, "manual-sync");
            fragmentTransaction.commit();

        }
    }

    @Override
    public void onCancelSync() {
        // Opens the main activity on top without finishing this one.
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onConfirmSync() {
        Log.d(TAG, "cancel");
        // This activity is finished before the sync starts, and the sync is given the main
        // activity from ActivityManager, since this one is going away.
        finish();
        NavUtils.performSync(ActivityManager.Instance().GetAsQuabeVioMainActivity());
    }
}
