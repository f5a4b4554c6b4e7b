/*
 * Shows the login screen by placing a LoginFragment in the single-pane layout and registering this
 * activity as both its listener and its success callback. A finished login closes the activity,
 * while the fragment's cancel and verified-success events are handed to LoginRestartUtil. The
 * launching intent supplies a launch source and a reset flag; when the flag is true, tearing down
 * the activity clears the ignore setting on the shared AuthenticationErrorManager.
 */
package quabevio.melvovio.activities;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.util.AuthenticationErrorManager;
import quabevio.melvovio.util.LoginRestartUtil;
import quabevio.melvovio.util.ReadingModeUtils;

import com.melvovio.bible.BaseActivity;

public class LoginActivity extends BaseActivity implements LoginFragment.Listener, LoginFragment.SuccessCallback {

    public static final String RESET_AUTH_SUPPRESS_SETTING = "RESET_AUTH_SUPPRESS_SETTING";
    public static final String LAUNCH_SOURCE = "LAUNCH_SOURCE";
    /**
     * Read from the launch intent in onCreate and checked again in onDestroy.
     */
    private boolean shouldResetAuth = false;
    private String mLaunchSource = "unknown";

    /**
     * Pads the view by the combined system bar, navigation bar and display cutout insets, then
     * returns CONSUMED so child views receive no further insets.
     */
    public static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.navigationBars()
                | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCancel() {
        LoginRestartUtil.onCancel(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReadingModeUtils readingModeUtils = ReadingModeUtils.Companion.getInstance();
        // The theme is applied before super.onCreate and setContentView so the window and the
        // inflated layout use the reading-mode theme.
        setTheme(readingModeUtils.getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pane);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), LoginActivity::applySystemBarInsets);
        setTitle(R.string.account_login);

        shouldResetAuth = getIntent().getBooleanExtra(RESET_AUTH_SUPPRESS_SETTING, false);
        mLaunchSource = getIntent().getStringExtra(LAUNCH_SOURCE);
        // A missing extra leaves the source as "unknown", so it is never null when it goes into
        // the fragment's arguments.
        if (mLaunchSource == null) mLaunchSource = "unknown";

        // Runs only on first creation; after a recreation the fragment manager restores the
        // "login" fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("fragment_source", mLaunchSource);
            LoginFragment fragment = LoginFragment.Companion.newInstance(args);
            fragment.setSuccessCallback(this);
            fragment.setArguments(getIntent().getExtras());
            fragment.setListener(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.root, fragment, "login");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only launches that asked for the reset turn authentication-error handling back on when
        // this screen goes away.
        if (shouldResetAuth) {
            AuthenticationErrorManager.getInstance().setShouldIgnore( false );
        }
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }

    @Override
    public void onSuccess(boolean verified) {
        LoginRestartUtil.onSuccess(this, verified);
    }
}
