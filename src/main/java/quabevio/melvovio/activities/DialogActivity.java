/*
 * Hosts a single OTFragment in a transparent, edge-to-edge activity that behaves as a dialog.
 * launch packs the fragment class name, the back animation and the caller's arguments into an
 * Intent, and onCreate instantiates that class by reflection into dialog_fragment_container. The
 * activity is the fragment's container: push opens another DialogActivity, replace swaps fragments
 * in place, and every pop variant closes the activity, with finish playing the stored back
 * animation. Volume keys go to whatever handler the fragment registers through setVolumeHandler.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ReadingModeUtils;

public class DialogActivity extends FragmentActivity implements OTFragmentContainerInterface {
    private OTFragment mFragment;
    private int mBackTransitionId;
    protected VolumeHandler mVolumeHandler;

    public static void launch(Context ctx, Class theClass, Bundle args) {
        DialogActivity.launch( ctx, theClass, args, 0, 0 );
    }

    /**
     * forwardTransitions plays only when it is nonzero and ctx is an Activity. backTransition is
     * carried in the intent for finish to use.
     */
    public static void launch(Context ctx, Class theClass, Bundle args, int forwardTransitions, int backTransition) {

        Intent i = new Intent(ctx, DialogActivity.class);
        // The caller's own Bundle gains the target key. When args is null, the fragment's
        // arguments hold only the class name and the animation id.
        if (args != null) {
            // Load the fragment into dialog_fragment_container.
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            i.putExtras(args);
        }
        // onCreate loads this name with Class.forName, so the class needs a public no-argument
        // constructor and must be an OTFragment.
        i.putExtra("fragmentClassName", theClass.getName());
        i.putExtra("back_transition_animation", backTransition);
        ctx.startActivity(i);

        if (forwardTransitions != 0 && ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(forwardTransitions, 0);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate. The bar icon style follows the reading-mode dark setting
        // through isDarkMode, and the window background is fully transparent (alpha 0).
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT, DialogActivity::isDarkMode));
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nux_dialog);
        FrameLayout container = (FrameLayout) findViewById(R.id.dialog_fragment_container);
        // The container, not the fragment, takes the system-bar padding.
        ViewCompat.setOnApplyWindowInsetsListener(container, DialogActivity::applyWindowInsets);

        setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());

        Bundle intentBundle = getIntent().getExtras();
        // launch always supplies both keys; a missing animation reads as 0, which means no back
        // animation.
        String fragmentClassName = intentBundle.getString("fragmentClassName");
        mBackTransitionId  = intentBundle.getInt("back_transition_animation", 0);
        try {
            // Any failure here, such as an unknown class, a wrong type or no no-argument
            // constructor, calls finish. finish does not end onCreate, so mFragment stays null and
            // the block below is skipped.
            mFragment = (OTFragment) Class.forName(fragmentClassName).newInstance();
        } catch (Throwable e) {
            finish();
        }

        if (mFragment != null) {
            // The fragment receives the whole extras bundle, including the class name, the
            // animation id and the target container key.
            mFragment.setArguments(intentBundle);
            container.setFocusable(false);
            // Taps that land on the container itself, rather than on a clickable child, close the
            // dialog.
            container.setOnClickListener(this::onCloseClicked);

            if (mFragment != null) {
                mFragment.setContainer(this);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.dialog_fragment_container, mFragment);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {

            super.onResume();

        // Reapplies the fullscreen setting on every resume.
        DisplayMapping.Instance().handleFullscreenSetting(this);

    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (mFragment != null) {
            mFragment.configurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        // With a handler set, the volume keys return the handler's result as-is, so false leaves
        // the key unhandled here. Other keys, or no handler, fall through to the default.
        if(mVolumeHandler != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return mVolumeHandler.handleVolumeUp();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return mVolumeHandler.handleVolumeDown();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setFocused(Fragment frag) {

    }

    @Override
    public Fragment getFocused() {
        return mFragment;
    }

    @Override
    public void popAllInWin1(){
        // The activity holds one fragment, so clearing either window means closing it.
        finish();
    }

    @Override
    public void popAllInWin2(){
        finish();
    }

    @Override
    public void setVolumeHandler(VolumeHandler handler) {
        mVolumeHandler = handler;
    }

    /**
     * The resources argument is unused; the answer comes from the reading-mode setting.
     */
    public static Boolean isDarkMode(Resources resources) {
        return ReadingModeUtils.Companion.getInstance().isDarkMode();
    }

    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Combining system bars, navigation bars and the display cutout gives, for each side, the
        // largest inset among them.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
        // Apply padding to ensure UI content is visible.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // Return CONSUMED to prevent further dispatching
        return WindowInsetsCompat.CONSUMED;
    }

    public void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called right after super.finish so the stored animation replaces the default exit; the
        // same id is used for both enter and exit.
        if (this.mBackTransitionId != 0) {
            overridePendingTransition(this.mBackTransitionId, this.mBackTransitionId);
        }
    }

    @Nullable
    @Override
    public Fragment peek(int win) {
        // Holds no stack, so there is nothing to peek, and numberElements is fixed at 1.
        return null;
    }

    @Override
    public void push(Class aClass, Bundle bundle, @Nullable Fragment fragment) {
        // Ignores the fragment argument and stacks a new DialogActivity that shows aClass with
        // bundle.
        DialogActivity.launch(this, aClass, bundle);
    }

    @Override
    public void replace(@NonNull Fragment fragment, Class aClass, Bundle bundle) {
        Fragment newFragment = null;
        try {
            // On failure newFragment stays null and nothing changes.
            newFragment = (Fragment) aClass.newInstance();
        } catch (Throwable e) {
        }
        if (newFragment != null) {
            // The new class must also implement OTFragmentInterface for the cast below. mFragment
            // is not updated, so getFocused and configuration changes still go to the fragment
            // from onCreate.
            newFragment.setArguments(bundle);
            ((OTFragmentInterface) newFragment).setContainer(this);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.add(R.id.dialog_fragment_container, newFragment);
            transaction.commit();
        }
    }

    @Override
    public void pop(@NonNull Fragment fragment) {
        // Every pop variant closes the whole activity.
        finish();
    }

    @Override
    public void pop() {
        finish();
    }

    @Override
    public void popToRoot(@NonNull Fragment fragment) {
        finish();
    }

    @Override
    public void popAll() {
        finish();
    }

    @Nullable
    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public int numberElements() {
        return 1;
    }

    @Nullable
    @Override
    public ToolBarContainer getToolBarContainter()
    {
        return null;
    }
}
