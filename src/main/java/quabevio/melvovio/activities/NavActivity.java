package quabevio.melvovio.activities;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.fragment.NavHostFragment;

import com.melvovio.bible.BaseActivity;

import quabevio.melvovio.R;

/**
 * Shows a navigation graph full screen (on phones: the reading plans, a promotion): the graph is
 * the navigation resource in the KEY_NAVIGATION_RESOURCE extra, and all the intent's extras are
 * the arguments of its start destination. Back leaves the graph's screens one by one, then the
 * activity.
 */
public class NavActivity extends BaseActivity {

    public static final String KEY_NAVIGATION_RESOURCE = "KEY_NAVIGATION_RESOURCE";

    /**
     * Pads the root by the system bar and cutout insets and consumes them, so the graph's screens
     * are laid out inside the bars.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentContainerView root = new FragmentContainerView(this);
        root.setId(R.id.root);
        setContentView(root);
        ViewCompat.setOnApplyWindowInsetsListener(root, NavActivity::applyWindowInsets);

        // On recreation the fragment manager restores the host with its back stack.
        if (savedInstanceState == null) {
            int graph = getIntent().getIntExtra(KEY_NAVIGATION_RESOURCE, 0);
            if (graph == 0) {
                finish();
                return;
            }
            NavHostFragment host = NavHostFragment.create(graph, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root, host)
                    .setPrimaryNavigationFragment(host)
                    .commit();
        }
    }
}
