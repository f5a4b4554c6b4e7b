/*
 * Shows one OTFragment as a dialog-style screen, naming the fragment class and an optional exit
 * animation in the intent. launch adds these extras plus the target-container key, forces the
 * caller toward portrait, and starts the activity. onCreate builds the fragment by reflection,
 * attaches it to the dialog container and sets this activity as its container. Each navigation
 * call that would pop fragments instead finishes the whole activity, while push opens another
 * OTAudioActivity. A fragment may register a VolumeHandler to take the volume keys.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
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

import org.jetbrains.annotations.NotNull;

/*
    Hosts a single OTFragment in the dialog container; navigation requests
    finish the activity or launch a new one.
 */
public class OTAudioActivity extends FragmentActivity implements OTFragmentContainerInterface {

    /**
     * Null when the named class could not be built; every fragment-dependent path checks for that.
     */
    private OTFragment  mFragment;
    /**
     * Exit animation resource read from the intent; 0 means the default transition is kept.
     */
    private int         mBackTransitionId;
    protected VolumeHandler mVolumeHandler;

    /**
     * Same as the full launch with both animations 0, so no transition is overridden.
     */
    public static void launch(final Activity source, final Class<?> fragmentClazz, final Bundle args) {
        launch( source, fragmentClazz, args, 0, 0 );
    }

    public static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.navigationBars()
                | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Bound to clicks on the dialog container, so tapping it closes the screen.
     */
    public static void finishOnClick(OTAudioActivity activity, View v) {
        activity.finish();
    }

    public static void launch( final Context context, final Class<?> fragmentClazz, final Bundle args, int startAnimation, int endAnimation ) {
        Intent intent = new Intent(context, OTAudioActivity.class);
        // The caller's bundle is changed in place: it gets the dialog container as the target
        // before being copied into the intent.
        if (null!=args) {
            args.putInt( FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container );
            intent.putExtras(args);
        }
        // Nothing is started unless the context is an Activity, because the class name, animation
        // extra and startActivity call are all inside this branch.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;

            if (activity.getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                try {
                    activity.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            intent.putExtra("fragmentClassName", fragmentClazz.getName());
            intent.putExtra("back_transition_animation", endAnimation);

            activity.startActivity(intent);

            // A start animation of 0 keeps the default enter transition.
            if( startAnimation != 0 ) {
                activity.overridePendingTransition( startAnimation, 0);
            }
        }
    }

    /**
     * Gives EdgeToEdge its dark-mode answer from the reading-mode singleton rather than from the
     * given resources.
     */
    public static Boolean isDarkMode4(Resources resources) {
        return ReadingModeUtils.Companion.getInstance().isDarkMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadingModeUtils readingModeUtils = ReadingModeUtils.Companion.getInstance();
        // The theme is set before the window's decor and the content are made, so they take it.
        setTheme(readingModeUtils.getThemeResId());
        // Transparent scrims (0, 0) let the content draw behind the system bars, with the dark
        // flag choosing light or dark bar icons.
        EdgeToEdge.enable(
                this,
                SystemBarStyle.auto(0, 0, OTAudioActivity::isDarkMode4));
        setContentView( R.layout.nux_dialog );

        Bundle args = getIntent().getExtras();
        // The class name must name an OTFragment with a public no-argument constructor, since it
        // is built through Class.forName(...).newInstance().
        String fragmentName = args.getString("fragmentClassName");
        mBackTransitionId = args.getInt("back_transition_animation", 0);

        try {
            mFragment = (OTFragment) Class.forName( fragmentName ).newInstance();
        }
        catch( Throwable ex ) {
            // Any failure, including a bad cast, closes the screen; mFragment stays null, so no
            // fragment is added below.
            finish();
        }

        if( mFragment!=null ) {
            // The fragment receives the full intent extras, including the target key added in
            // launch.
            mFragment.setArguments( args );

            FrameLayout layout = (FrameLayout) findViewById(R.id.dialog_fragment_container);
            ViewCompat.setOnApplyWindowInsetsListener(layout, OTAudioActivity::applySystemBarInsets);
            // The container fills the dialog, so a click that the fragment's own views do not
            // consume reaches this listener and closes the activity.
            layout.setOnClickListener(v -> finishOnClick(OTAudioActivity.this, v));

            if (null != mFragment) {
                mFragment.setContainer(this);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.dialog_fragment_container, mFragment);
            transaction.commit();
        }
        
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null!=mFragment) {
            mFragment.configurationChanged( newConfig );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so the fullscreen setting is current whenever the screen comes
        // back.
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a handler set, its result is returned directly as the consumed flag and super is
        // skipped for the two volume keys; other keys, or no handler, go to the default handling.
        if(mVolumeHandler!=null) {
            if(keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
                return(mVolumeHandler.handleVolumeUp());
            }
            else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) {
                return(mVolumeHandler.handleVolumeDown());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is passed only to an attached fragment; super is never called, so the fragment
        // decides whether the activity closes.
        if( mFragment!=null && mFragment.getContext() !=null ) {
            mFragment.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if( mBackTransitionId != 0 ) {
            // The same animation is used for both the entering and the exiting window.
            overridePendingTransition( mBackTransitionId, mBackTransitionId );
        }
    }

    /**
     * With a single fragment per activity, every pop variant closes the whole activity.
     */
    @Override
    public void popAllInWin1() {
        finish();
    }

    @Override
    public void popAllInWin2() {
        finish();
    }

    @Override
    public void pop(Fragment fragment) {
        finish();
    }

    @Override
    public void popToRoot(Fragment rootToKeep) {
        finish();
    }

    @Override
    public Fragment getFocused() {
        // Always the one hosted fragment, or null if it was never built.
        return mFragment;
    }

    @Override
    public void setFocused(Fragment fragment) {

    }

    @Override
    public void popAll() {
        finish();
    }

    @Override
    public void pop() {
        finish();
    }

    @Override
    public void push(Class<?> fragmentClass, Bundle args, Fragment target) {
        // Each push opens a new OTAudioActivity over this one, so the stack of fragments is a
        // stack of activities.
        launch(this, fragmentClass, args);
    }

    @Override
    public void replace(Fragment fragment, Class<?> targetFragment, Bundle args) {
        // A reflection failure is swallowed, leaving instance null, so the current fragment stays
        // in place.
        Fragment instance = null;

        try {
            instance = (Fragment)targetFragment.newInstance();
        }
        catch( Throwable ex ) { }

        if( instance != null ) {
            instance.setArguments(args);
            ((OTFragmentInterface)instance).setContainer(this);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The remove and the add share one transaction, so the swap is committed as a single
            // change.
            transaction.remove(fragment);
            transaction.add(R.id.dialog_fragment_container, instance);
            transaction.commit();
        }
    }

    @Override
    public void setVolumeHandler(VolumeHandler handler) {
        mVolumeHandler = handler;
    }

    @Override
    public int numberElements() {
        // Fixed at 1 because this activity holds just one fragment.
        return 1;
    }

    @Override
    public Fragment peek(int ago) {
        return null;
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return null;
    }

    @Override
    public android.view.View getAnchor() {
        return null;
    }
}
