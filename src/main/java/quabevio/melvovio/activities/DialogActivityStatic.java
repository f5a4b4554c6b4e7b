/*
 * Shows one fragment, named by class in the intent extras, inside a transparent dialog-style
 * activity. launch puts the class name, the back transition and, when arguments exist, the target
 * container key into the intent; onCreate builds the fragment from those extras and adds it to the
 * dialog container. As a fragment container, every pop variant finishes the activity, push opens
 * another dialog activity and replace swaps the fragment in place. finish plays the stored back
 * transition.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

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

public class DialogActivityStatic extends FragmentActivity implements OTFragmentContainerInterface {

    /**
     * Created in onCreate from the class name extra; if creation fails, it stays null and no
     * fragment is added.
     */
    private OTFragment mFragment;
    protected VolumeHandler mVolumeHandler;
    private int backTransitionId;

    public static void launch(Activity a, Class<?> cls, Bundle args){
        launch(a, cls, args, 0, 0);
    }

    @Override
    public void pop(Fragment frag){
        finish();
    }

    /**
     * With null args, no target key is put and the intent carries only the class name and
     * transition. An enterTransition of 0 keeps the default animation; a non-zero one plays with
     * no exit animation.
     */
    public static void launch(Activity a, Class<?> cls, Bundle args, int enterTransition, int backTransition){
        Intent i = new Intent(a, DialogActivityStatic.class);

        if(args != null) {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            i.putExtras(args);
        }

        i.putExtra("fragmentClassName", cls.getName());
        i.putExtra("back_transition_animation", backTransition);

        a.startActivity(i);

        if(enterTransition != 0) {
            a.overridePendingTransition(enterTransition, 0);
        }
    }

    @Override
    public void pop() {
        finish();
    }

    @Override
    public int numberElements() {
        return 1;
    }

    @Override
    public Fragment peek(int num_from_top) {
        return null;
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mFragment!=null){
            mFragment.configurationChanged(newConfig);
        }
    }

    @Override
    public void popAll() {
        finish();
    }

    @Override
    public void popAllInWin1() {
        finish();
    }

    @Override
    public void popAllInWin2() {
        finish();
    }

    @Override
    public void popToRoot(Fragment frag) {
        finish();
    }

    @Override
    public void push(Class<?> newCls, Bundle args, Fragment frag) {
        launch(this, newCls, args);
    }

    /**
     * If newCls cannot be instantiated, the error is dropped and the caller stays shown. newCls
     * must implement OTFragmentInterface or the cast throws. The removal and the add commit in one
     * transaction, and mFragment keeps pointing at the original fragment.
     */
    @Override
    public void replace(Fragment caller, Class<?> newCls, Bundle args) {
        Fragment frag = null;
        try {
            frag = (Fragment)newCls.newInstance();
        }
        catch(Throwable t) {}

        if(frag != null) {
            frag.setArguments(args);

            ((OTFragmentInterface) frag).setContainer(this);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.remove(caller);
            ft.add(R.id.dialog_fragment_container, frag);

            ft.commit();
        }
    }

    @Override
    public void setVolumeHandler(VolumeHandler volumeHandler) {
        mVolumeHandler = volumeHandler;
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public Fragment getFocused() {return mFragment;}

    @Override
    public void setFocused(Fragment target) {
        // Intentional no-op as there is only ever one fragment in this activity.
    }

    /**
     * Runs after super.finish so it replaces the finish animation, using the same id for enter and
     * exit; 0 keeps the default.
     */
    @Override
    public void finish() {
        super.finish();
        if(backTransitionId != 0) {
            overridePendingTransition(backTransitionId, backTransitionId);
        }
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A colour with zero alpha, set before super.onCreate, leaves the window see-through
        // around the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nux_dialog);

        final int themeId = ReadingModeUtils.Companion.getInstance().getThemeResId();
        setTheme(themeId);

        Intent i = getIntent();
        Bundle args = i.getExtras();
        // Activities started through launch always carry this extra, so getExtras is non-null on
        // that path.
        String fragmentClassName = args.getString("fragmentClassName");
        backTransitionId = args.getInt("back_transition_animation", 0);

        // A failed creation calls finish, but onCreate continues; the null check below then skips
        // the fragment setup.
        try{
            mFragment = (OTFragment) Class.forName(fragmentClassName).newInstance();
        } catch(Throwable t) {
            finish();
        }

        if(mFragment != null){
            mFragment.setArguments(args);

            FrameLayout container = (FrameLayout)findViewById(R.id.dialog_fragment_container);
            // A tap that reaches the container itself, not one consumed by the fragment's views,
            // closes the dialog.
            container.setOnClickListener(v -> closeDialog(v));

            if(mFragment != null)
              ((OTFragmentInterface)mFragment).setContainer(this);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.dialog_fragment_container, mFragment);
            ft.commit();
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    public static void handleCloseClick(DialogActivityStatic instance, View v) {
        instance.closeDialog(v);
    }

    private void closeDialog(View view){
        finish();
    }

    /**
     * Volume keys go to the handler only when one is set, and its return value decides whether the
     * key is consumed; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (mVolumeHandler != null)
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                return mVolumeHandler.handleVolumeUp();
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                return mVolumeHandler.handleVolumeDown();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on each resume so the dialog follows the current fullscreen setting.
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }
}
