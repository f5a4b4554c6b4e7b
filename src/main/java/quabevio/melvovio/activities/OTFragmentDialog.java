/*
 * An Android activity that shows one fragment in a positioned popup window, where the fragment
 * class is named in its launch intent. launch builds that intent. onCreate creates the fragment,
 * inflates and themes the dialog layout, sizes it through DialogLayoutUtil, adds the fragment and
 * pushes a FragmentData entry onto a static stack that all dialogs share. pop, popToRoot and
 * clearStacks remove entries from that stack and finish dialogs, while the dialog just below the
 * top is hidden or shown again through setVisability. Menu, key, back and configuration calls are
 * forwarded to the hosted fragment, and the event buses are registered only between onResume and
 * onPause.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.activities.layout.DialogLayoutUtil;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.melvovio.bible.debug.ActivityLogger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.DownloadCompletionObserver;
import unnamed.MultiRoleAdapter;
import unnamed.LayoutDispatchListener;
import unnamed.TaskDispatcher;
import unnamed.CaseRunnable;

public class OTFragmentDialog extends com.melvovio.bible.BaseActivity implements OTFragmentContainerInterface
{
    /**
     * The hosted fragment. It stays null when its class cannot be created, and onCreate then
     * finishes the activity; replace swaps it for a new one.
     */
    protected Fragment mFragment = null;
    /**
     * The same object as mFragment when that fragment implements OTFragmentInterface. When it is
     * null, back presses, configuration changes and the target container fall back to the
     * activity's defaults.
     */
    protected OTFragmentInterface mOTFragment = null;

    private String mTitle;
    private VolumeHandler mVolumeHandler;

    protected static OTFragmentDialog root;
    /**
     * Shared by every dialog instance, with one entry pushed per created dialog, so the top entry
     * is the most recently created dialog.
     */
    protected static Stack<FragmentData> stack = new Stack<>("stack");
    /**
     * Working list that _popToRoot fills and popToRoot drains.
     */
    protected static Stack<OTFragmentDialog> back_stack = new Stack<>("back_stack");

    private DialogLayoutUtil mPull;
    /**
     * Static, so a bound passed to one launch call stays in force for later dialogs until a
     * non-null bound replaces it.
     */
    private static Rect forced_size;
    /**
     * Static, so it refers to the overlay menu of the most recently created dialog.
     */
    private static RelativeLayout mMenu;

    protected boolean isRelatedContent = false;
    private ImageView mShadow;
    private FrameLayout mFragmentContainer;
    private View mView = null;
    /**
     * When false, onWindowStartingActionMode returns an EmptyActionMode instead of the system one.
     */
    private boolean mEditable = true;

    public static FragmentData getTopStack()
    {
        if (stack == null)
            return null;
        else
            return stack.peekTop();
    }

    public static int getStackSize()
    {
        return stack.size();
    }

    /**
     * Any failure, such as an empty stack or a top entry whose activity is not an
     * OTFragmentDialog, returns null instead of throwing.
     */
    public static OTFragmentDialog getCurrentDialog()
    {
        try
        {
            return (OTFragmentDialog) stack.peekTop().getFragmentActivity();
        }
        catch (Throwable t)
        {
            return null;
        }
    }


    public RelativeLayout getMenu()
    {
        return mMenu;
    }

    /**
     * A fragment that does not implement OTFragmentInterface gets the dialog's own
     * fragment_container.
     */
    public int getTargetContainer()
    {
        if (mOTFragment != null)
        {
            return mOTFragment.getTargetContainer();
        }
        else
        {
            return R.id.fragment_container;
        }
    }

    @Override
    public View getAnchor()
    {
        return null;
    }

    @Override
    public void setVolumeHandler(VolumeHandler u)
    {
        mVolumeHandler = u;
    }

    /**
     * The target key is set only when extras is non-null, and with null extras the intent carries
     * only fragmentClassName. onCreate later overwrites that key with fragment_container.
     */
    public static void launch(Context context, Class<?> clazz, Bundle extras)
    {
        Intent intent = new Intent(context, OTFragmentDialog.class);

        if (extras != null)
        {
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            intent.putExtras(extras);
        }
        intent.putExtra("fragmentClassName", clazz.getName());


        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Passing a null bound keeps the bound from an earlier call, so later dialogs reuse it.
     */
    public static void launch(Activity activity, Class<?> clazz, Bundle extras, Rect forcedBound)
    {
        Intent intent = new Intent(activity, OTFragmentDialog.class);
        forced_size = forcedBound!=null?forcedBound:forced_size;

        if (extras != null)
        {
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            intent.putExtras(extras);
        }
        intent.putExtra("fragmentClassName", clazz.getName());


        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // Window features must be requested before any content is set, so this comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            final Intent intent = getIntent();
            final Bundle extras = intent.getExtras();

            // Any exception from here to the end of the outer try, including a null bundle, is
            // caught below and the activity is finished.
            final String className = extras.getString("fragmentClassName");

            Class<?> fragmentActivityClass = null;
            try
            {
                // On failure fragmentActivityClass stays null, and the second lookup below fails
                // as well, which finishes the activity.
                fragmentActivityClass = Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            // Replaces the dialog_fragment_container value written by launch, so the hosted
            // fragment targets this layout's fragment_container.
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);

            isRelatedContent = extras.getBoolean("rc");

            // The title comes from "Title", or from "TOPIC" when that is missing, and is applied
            // in onResume.
            mTitle = extras.getString("Title");
            if (mTitle == null)
                mTitle = extras.getString("TOPIC");

            try
            {
                // newInstance needs a public no-argument constructor. On failure finish is called,
                // but execution continues into the null branch below.
                mFragment = (Fragment) Class.forName(className).newInstance();
            }
            catch (Throwable t)
            {
                this.finish();
            }
            if (mFragment != null)
            {
                // This bundle is also stored in the stack entry, so flags such as "popTree" that
                // _popToRoot reads come from these extras.
                mFragment.setArguments(extras);

                if (mFragment instanceof OTFragmentInterface)
                {
                    mOTFragment = (OTFragmentInterface) mFragment;
                    mOTFragment.setContainer(this);
                }


                LayoutInflater inflater = LayoutInflater.from(this);
                mView = inflater.inflate(R.layout.activity_dialog, null);
                setContentView(mView);
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content_container), new MultiRoleAdapter(18));
                // Applied after inflation, so it governs the attributes resolved below through
                // getTheme(), not views that were already inflated.
                setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());

                mShadow = findViewById(R.id.toolbar_shadow);
                TypedValue tv = new TypedValue();



                mMenu = findViewById(R.id.overlay_menu);

                mToolbarContainer = findViewById(R.id.popup_toolbar);
                CardView card = findViewById(R.id.card_view);

                // One TypedValue is reused for all three lookups: the colour attributes use
                // tv.data and the popup background uses tv.resourceId.
                getTheme().resolveAttribute(R.attr.otTertiaryBackground, tv, true);
                mToolbarContainer.setBackgroundColor(tv.data);
                mFragmentContainer = findViewById(R.id.fragment_container);
                getTheme().resolveAttribute(R.attr.otPopupBackground, tv, true);
                mFragmentContainer.setBackgroundResource(tv.resourceId);



                getTheme().resolveAttribute(R.attr.otDisplaySettingsBackground, tv, true);
                card.setCardBackgroundColor(tv.data);

                Display display = getWindowManager().getDefaultDisplay();

                Point point = new Point();
                display.getRealSize(point);

                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

                // forced_size may be null here when no launch call has supplied a bound.
                mPull = new DialogLayoutUtil(this, forced_size);
                mPull.positionDialog();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, mFragment);
                // commit is asynchronous, so the fragment is attached after onCreate returns.
                fragmentTransaction.commit();

                // The entry records the activity itself so that pop and hideStackVisibility can
                // reach the dialog beneath the top.
                FragmentData data = new FragmentData(fragmentActivityClass, extras, mFragment, this);
                stack.push(data);
            }
            else
            {
                this.finish();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            this.finish();
        }
        // Runs on every path, failures included. The colour has zero alpha, so the window
        // background is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // The inflater argument is null, and the fragment receives the activity's menu directly.
        mFragment.onCreateOptionsMenu(menu, null);

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mPull is null when onCreate failed before creating it.
        if (mPull != null)
        {
            mPull.cleanup();
        }
        try
        {
            mFragment = null;
            mOTFragment = null;
            mTitle = null;
        }
        catch (Throwable t)
        {
        }
    }

    @Subscribe
    public void onEvent(ReadingModeEvent event)
    {
        // The work is posted to the UI thread. Events arrive only while this dialog is registered
        // between onResume and onPause.
        runOnUiThread(new TaskDispatcher(this, 0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys are intercepted only while a handler is set, and the handler's return value
        // decides whether the key is consumed.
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
    public void onNewIntent(Intent intent)
    {

        Uri dl = intent.getData();
        // Only links with the ot scheme are handled here. For example, host download-plan-template
        // with first path segment 42 requests plan template 42, while ot links with other hosts
        // are dropped without reaching super.
        if (dl != null && dl.getScheme().equals("ot"))
        {
            if (dl != null)
            {
                List<String> segs = dl.getPathSegments();
                if (segs != null && segs.size() > 0)
                {
                    if (dl.getHost().equals("download-plan-template") || dl.getHost().equals("login-download-plan-template"))
                    {
                        // A first path segment that is not numeric is ignored.
                        long planTemplateId;
                        try
                        {
                            planTemplateId = Long.parseLong(segs.get(0));
                        }
                        catch (NumberFormatException e)
                        {
                            return;
                        }
                        DownloadCompletionObserver.getInstance().requestDownload(planTemplateId);
                    }
                }
            }
        }
        else
        {
            super.onNewIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {

        return mFragment.onOptionsItemSelected(item);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Clearing first stops items from an earlier prepare from adding up. The menu is shown
        // only if the fragment added items.
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);

        return menu.size() > 0;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mTitle != null)
        {
            this.setTitle(mTitle);
        }
        // A new global layout listener is added on every resume.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutDispatchListener(this, 1));
        // Paired with the unregister calls in onPause.
        EventBus2.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }


    @Override
    public void onBackPressed()
    {
        // The whole back press goes to the fragment, so the dialog closes only if the fragment
        // calls something like pop.
        if (mOTFragment != null)
        {
            mOTFragment.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (mOTFragment != null)
        {
            mOTFragment.configurationChanged(newConfig);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activities receive touches that no view consumed. A press there closes all popups and
        // empties the whole shared stack but does not finish this dialog, and every event is
        // reported as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            ActivityLogger.Instance().popAllPopups();
            stack.purge();
        }
        return true;
    }

    @Override
    public ToolBarContainer getToolBarContainter()
    {
        return mToolbarContainer;
    }

    @Override
    public Fragment peek(int from_top)
    {
        return null;
    }

    @Override
    public int numberElements()
    {
        return stack.size();
    }

    /**
     * Empties the shared stack and brings the main activity forward with CLEAR_TOP, which removes
     * activities above it. It then runs this dialog's back handling.
     */
    @Override
    public void popAll()
    {
        stack.purge();

        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        onBackPressed();
    }

    @Override
    public void popAllInWin1()
    {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void popAllInWin2()
    {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Acts on the top entry's fragment, which is not necessarily this dialog's, and returns
     * without action when the stack is empty.
     */
    @Override
    public void pop()
    {
        FragmentData result = stack.peekTop();
        if (result != null)
        {
            Fragment fragment = result.getfragment();
            if (fragment != null)
            {
                pop(fragment);
            }
        }
    }

    /**
     * The argument is not used. The dialog second from the top is made visible again, undoing
     * hideStackVisibility, and a failed lookup, for example with fewer than two entries, is
     * ignored. Then the top entry is removed and this activity is finished.
     */
    @Override
    public void pop(Fragment fragment)
    {

        try
        {
            OTFragmentDialog x = (OTFragmentDialog) stack.peek(stack.size() - 2).getFragmentActivity();
            x.setVisability(View.VISIBLE);
        }
        catch (Throwable t)
        {
        }


        stack.pop();
        this.finish();
    }

    @Override
    public void push(Class<?> clazz, Bundle extras, Fragment fragment)
    {
        // Opens a new dialog activity instead of changing this one; the fragment argument is
        // ignored.
        launch(this, clazz, extras);
    }

    @Override
    public void replace(Fragment contained, Class<?> clazz, Bundle extras)
    {
        // The stack entry is left unchanged; only the fragment inside this dialog is swapped.
        try
        {
            Fragment newFragment = (Fragment) clazz.newInstance();

            mFragment = newFragment;
        }
        catch (Throwable t)
        {

        }
        if (mFragment instanceof OTFragmentInterface)
        {
            mOTFragment = (OTFragmentInterface) mFragment;
            mOTFragment.setContainer(this);
        }
        if (mFragment != null)
        {
            mFragment.setArguments(extras);

            if (mFragment instanceof OTFragmentInterface)
                ((OTFragmentInterface) mFragment).setContainer(this);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Remove and add share one transaction, so the new fragment takes the old one's
            // container in a single step.
            fragmentTransaction.remove(contained);
            fragmentTransaction.add(R.id.fragment_container, mFragment);
            fragmentTransaction.commit();

            setFocused(mFragment);
        }
    }

    /**
     * The combined system bar, navigation bar and display cutout insets become the view's padding,
     * and CONSUMED stops them from reaching child views.
     */
    private static WindowInsetsCompat paddingForInsets(View view, WindowInsetsCompat insets)
    {
        Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars() |WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(inset.left,inset.top, inset.right, inset.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void setFocused(Fragment contained)
    {

        // FragmentTracker is told which fragment is current; getFocused in this class still
        // returns null.
        FragmentTracker.getInstance().postCurrent(contained);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback)
    {
        if (mEditable)
        {
            return super.onWindowStartingActionMode(callback);
        }
        else
        {
            return new EmptyActionMode(callback);
        }
    }

    @Override
    public Fragment getFocused()
    {
        return null;
    }


    public void handleIntent(Intent intent)
    {
        onNewIntent(intent);
    }

    public boolean getEditable()
    {
        return mEditable;
    }

    public void setEditable(boolean mEditable)
    {
        this.mEditable = mEditable;
    }

    /**
     * Changes the whole dialog layout, as pop and hideStackVisibility do for the dialog beneath
     * the top.
     */
    public void setVisability(int visibility)
    {
        mView.setVisibility(visibility);
    }

    public static void runDelayedPost(OTFragmentDialog context)
    {
        context.postDelayedAction();
    }

    public static void applyPopupBackground(OTFragmentDialog context)
    {
        context.setPopupBackground();
    }

    private void setPopupBackground()
    {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.otPopupBackground, tv, true);
        mFragmentContainer.setBackgroundResource(tv.resourceId);
    }

    public static void hidePreviousDialog()
    {
        hideStackVisibility();
    }

    /**
     * Hides the dialog directly below the top entry. Failures, such as having fewer than two
     * entries, are ignored.
     */
    private static void hideStackVisibility()
    {
        try
        {

            OTFragmentDialog x = (OTFragmentDialog) stack.peek(stack.size() - 2).getFragmentActivity();
            x.setVisability(View.INVISIBLE);
        }
        catch (Throwable t)
        {
        }
    }

    private void postDelayedAction()
    {
        // Runs 250 ms later through the root view, so it needs onCreate to have inflated mView.
        mView.postDelayed(new CaseRunnable(8), 250);
    }


    public static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets)
    {
        return paddingForInsets(v,insets);
    }

    /**
     * Collects the dialogs of the consecutive top entries whose bundle has "popTree" set to true,
     * stopping at the first entry without it. Returns how many were collected, for example 3 for
     * three flagged dialogs above an unflagged one. Throws if an entry has a null bundle.
     */
    private int _popToRoot(Stack<FragmentData> fstack)
    {
        int x = 0;
        FragmentData data = fstack.peekTop();
        if (data == null)
        {
            return 0;
        }

        // Emptied first so that dialogs collected by an earlier call are not popped again.
        back_stack.purge();
        while (data != null && data.getbundle().getBoolean("popTree"))
        {
            // The dialogs are collected here so popToRoot can pop and finish each one.
            back_stack.push((OTFragmentDialog)data.getFragmentActivity());
            x++;
            // Walks down from the top. With size 5, x=1 reads index 3 and x=2 reads index 2, and
            // once x reaches the size the loop ends with null.
            data = x < fstack.size() ? fstack.peek(fstack.size() - 1 - x) : null;
        }
        return(x);
    }


    /**
     * Example: with stack A, B, C where B and C are flagged, back_stack holds C then B. Two passes
     * remove the two top entries and finish B and C, leaving A on top. With no flagged entries
     * this acts as a plain pop.
     */
    @Override
    public void popToRoot(Fragment fragment)
    {

        if (_popToRoot(stack) == 0)
        {
            pop(fragment);
            return;
        }
        while (!back_stack.isEmpty())
        {
            // Each pop(null) finishes that dialog and pops one stack entry. The dialog below the
            // top is also restored to visible.
            back_stack.peekTop().pop(null);
            back_stack.pop();
        }
    }

    public static void clearContent()
    {
        stack.purge();

        // Uses the main activity from ActivityManager as the context, because this static method
        // has no dialog of its own.
        Intent intent = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityManager.Instance().GetAsQuabeVioMainActivity().startActivity(intent);
    }

    /**
     * Pops entries until the top holds this exact fragment instance, which stays on the stack. For
     * stack A, B, C and fragment B, only C is removed. If the fragment is not on the stack, the
     * whole stack is emptied.
     */
    public static void clearStacks(Fragment fragment)
    {
        boolean clearing = true;
        while (clearing)
        {
            FragmentData data = stack.peekTop();
            if (stack.peekTop() != null && data.getfragment() != fragment)
            {
                stack.pop();
            }
            else
            {
                clearing = false;
            }
        }
        back_stack.purge();
    }

    /**
     * Returns null when onCreate failed before positioning the dialog.
     */
    public DialogLayoutUtil getLayoutUtil()
    {
        return mPull;
    }

    public void showToolbarShadow()
    {
        mShadow.setVisibility(View.VISIBLE);
    }

    public void hideToolbarShadow()
    {
        mShadow.setVisibility(View.GONE);
    }
}
