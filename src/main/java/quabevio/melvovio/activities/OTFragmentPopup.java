/*
 * Shows one fragment in a floating popup activity that points at a screen rectangle or sits
 * centered. The static launch methods store the anchor rectangle and centering flag in static
 * fields, then start the activity. onCreate reads those fields, creates the fragment class named
 * in the intent extras, positions the layout through PopupLayoutUtil, adds the fragment and pushes
 * a FragmentData onto a static stack that all open popups share. Each new popup hides the one
 * below it after layout, and pop shows that one again before finishing. Reading-mode events
 * received while resumed re-theme the popup.
 */
package quabevio.melvovio.activities;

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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.activities.layout.PopupLayoutUtil;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.containers.FragmentContainerTracker;
import quabevio.melvovio.fragments.containers.IContainerConfig;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.melvovio.bible.BaseActivity;
import com.melvovio.bible.debug.ActivityLogger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.DownloadCompletionObserver;

public class OTFragmentPopup extends BaseActivity implements OTFragmentContainerInterface, IContainerConfig {

    /**
     * One entry per popup that finished setup in onCreate, newest on top; pop, hidePreviousPopup
     * and getCurrentDialog read the activity stored in each entry.
     */
    protected static Stack<FragmentData> stack = new Stack<>("stack");
    /**
     * Filled only by _popToRoot with the popups to close, then drained by popToRoot; clearStacks
     * and _popToRoot purge it first.
     */
    protected static Stack<OTFragmentPopup> back_stack = new Stack<>("back_stack");

    protected static OTFragmentPopup root;
    /**
     * Static, so it holds the overlay menu of the popup whose onCreate ran last; getMenu and
     * hideToolbar act on that view.
     */
    private static RelativeLayout mMenu;
    /**
     * The anchor for the next popup: launch with a View fills it in place, launch with a Rect
     * swaps in the caller's object, and onCreate hands it to PopupLayoutUtil.
     */
    private static Rect target_rect = new Rect();
    /**
     * Set by the centering launch overload and reset to false in onDestroy, so it applies to the
     * popup created after it is set.
     */
    private static boolean mCenter = false;

    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    private String mTitle;
    /**
     * Read from the "rc" extra in onCreate; false when the extra is absent.
     */
    protected boolean isRelatedContent = false;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    private FrameLayout mFragmentContainer;
    private ImageView mShadow;
    private View mView = null;
    private PopupLayoutUtil mPull;
    /**
     * Set through setVolumeHandler; while null, volume keys get the default handling.
     */
    private VolumeHandler mVolumeHandler;
    /**
     * When false, onWindowStartingActionMode hands back an EmptyActionMode instead of the system
     * one.
     */
    private boolean mEditable = true;
    /**
     * Chooses between the fixed night drawables and the theme attributes in applyPopupTheme.
     */
    private boolean forceDarkTheme;


    /**
     * The fragment class travels by name and is created in onCreate. The extras always hold
     * "fragmentClassName", even with a null bundle, so onCreate can read them. This overload
     * leaves target_rect and mCenter as they are.
     */
    public static void launch(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, OTFragmentPopup.class);
        if (bundle != null) {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(bundle);
        }
        intent.putExtra("fragmentClassName", cls.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * The fragment argument is not used: this shows the popup below the stack top again, drops the
     * top entry and finishes this activity.
     */
    @Override
    public void pop(Fragment fragment) {
        // peek(size - 2) is the entry directly under the top; any Throwable from the lookup or the
        // cast is swallowed, so the pop and finish still run.
        try {
            // Show the previous popup again.
            ((OTFragmentPopup) stack.peek(stack.size() - 2).getFragmentActivity()).setVisability(View.VISIBLE);
        } catch (Throwable e) {
            // No previous Popup.
        }
        stack.pop();
        finish();
    }

    /**
     * Does nothing when the stack is empty or the top entry has no fragment.
     */
    @Override
    public void pop() {
        FragmentData fd = stack.peekTop();
        if (fd != null) {
            Fragment fragment = fd.getfragment();
            if (fragment != null) {
                pop(fragment);
            }
        }
    }

    /**
     * The centering flag must be set before the activity starts, because onCreate reads it to
     * choose between positionPopupCenter and positionPopup.
     */
    public static void launch(Context context, Class<?> cls, Bundle bundle, boolean center) {
        OTFragmentPopup.mCenter = center;
        launch(context, cls, bundle);
    }

    /**
     * getGlobalVisibleRect writes the view's on-screen bounds into target_rect, which onCreate
     * then uses as the popup's anchor.
     */
    public static void launch(Context context, Class<?> cls, Bundle bundle, View view) {
        Intent intent = new Intent(context, OTFragmentPopup.class);
        view.getGlobalVisibleRect(target_rect);
        if (bundle != null) {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(bundle);
        }
        intent.putExtra("fragmentClassName", cls.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Stores the caller's Rect object itself, so later changes the caller makes to it are seen
     * when onCreate positions the popup.
     */
    public static void launch(Context context, Class<?> cls, Bundle bundle, Rect rect) {
        Intent intent = new Intent(context, OTFragmentPopup.class);
        target_rect = rect;
        if (bundle != null) {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(bundle);
        }
        intent.putExtra("fragmentClassName", cls.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Installed on content_container in onCreate. Returning CONSUMED stops the insets from
     * reaching the child views, because the padding here already accounts for them.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        final Insets insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.navigationBars()
                        | WindowInsetsCompat.Type.displayCutout());

        // set paddings for root view
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * INVISIBLE keeps the lower popup's layout in place, so pop can show it again with
     * setVisability(View.VISIBLE).
     */
    public static void hidePreviousPopup() {
        try {
            ((OTFragmentPopup) stack.peek(stack.size() - 2).getFragmentActivity()).setVisability(View.INVISIBLE);
        } catch (Throwable e) {
            // No previous Popup.
        }
    }

    /**
     * Called on the UI thread through onEvent; either branch only swaps background resources and
     * leaves the arrow images set in onCreate.
     */
    public void applyPopupTheme() {
        if (forceDarkTheme) {
            themeViewsForceDarkTheme();
        } else {
            themeViews();
        }
    }

    /**
     * Runs on every global layout pass of this popup. The 250 ms delay hides the lower popup only
     * after this one has been laid out.
     */
    private void postHidePreviousPopup() {
        mView.postDelayed(OTFragmentPopup::hidePreviousPopup, 250L);
    }

    /**
     * Empties the popup stack and restarts the main activity with FLAG_ACTIVITY_CLEAR_TOP, which
     * finishes the activities above it in its task when it is already there.
     */
    public static void clearContent() {
        stack.purge();
        Intent intent = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityManager.Instance().GetAsQuabeVioMainActivity().startActivity(intent);
    }

    /**
     * Clear stack up to the target fragment. Target fragment won't be removed.
     */
    public static void clearStacks(Fragment target) {
        // Example: with stack [A, B, C] and target B, C is popped and [A, B] remains; if the
        // target is not in the stack, every entry is popped.
        boolean flag = true;
        while (flag) {
            FragmentData fd = stack.peekTop();
            if (stack.peekTop() == null) {
                flag = false;
            } else if (fd.getfragment() != target) {
                stack.pop();
            } else {
                flag = false;
            }
        }
        back_stack.purge();
    }

    /**
     * Returns null when the stack is empty, which makes peekTop() null, or when the top entry's
     * activity is not a popup.
     */
    public static OTFragmentPopup getCurrentDialog() {
        try {
            return (OTFragmentPopup) stack.peekTop().getFragmentActivity();
        } catch (Throwable t) {
            return null;
        }
    }

    public static int getStackSize() {
        return stack.size();
    }

    /**
     * Returns null for an empty stack, as peekTop does.
     */
    public static FragmentData getTopStack() {
        if (stack == null) {
            return null;
        } else {
            return stack.peekTop();
        }
    }

    /**
     * One TypedValue is reused, and each resolveAttribute overwrites it before its resourceId is
     * read. The default-type attributes are always used, whatever popupType the popup was created
     * with.
     */
    private void themeViews() {
        TypedValue typedValue = new TypedValue();

        this.getTheme().resolveAttribute(R.attr.otPopupBackground, typedValue, true);
        mFragmentContainer.setBackgroundResource(typedValue.resourceId);

        this.getTheme().resolveAttribute(R.attr.otPopupArrowLeft, typedValue, true);
        mArrowLeft.setBackgroundResource(typedValue.resourceId);

        this.getTheme().resolveAttribute(R.attr.otPopupArrowUp, typedValue, true);
        mArrowUp.setBackgroundResource(typedValue.resourceId);

        this.getTheme().resolveAttribute(R.attr.otPopupArrowRight, typedValue, true);
        mArrowRight.setBackgroundResource(typedValue.resourceId);

        this.getTheme().resolveAttribute(R.attr.otPopupArrowDown, typedValue, true);
        mArrowDown.setBackgroundResource(typedValue.resourceId);
    }

    private void themeViewsForceDarkTheme() {
        mFragmentContainer.setBackgroundResource(R.drawable.popup_body_night);
        mArrowLeft.setBackgroundResource(R.drawable.popup_left_arrow_night);
        mArrowUp.setBackgroundResource(R.drawable.popup_top_header_arrow_night);
        mArrowRight.setBackgroundResource(R.drawable.popup_right_arrow_night);
        mArrowDown.setBackgroundResource(R.drawable.popup_bottom_arrow_night);
    }

    /**
     * Must run after onCreate, since mPull is created there. The flag is set before onEvent, so
     * the queued applyPopupTheme picks the night drawables.
     */
    public void forceDarkTheme() {
        forceDarkTheme = true;
        ReadingModeThemeEnum themeEnum = ReadingModeThemeEnum.NIGHT_THEME;
        onEvent(new ReadingModeEvent(themeEnum.getId()));
        mPull.setForceDarkTheme(forceDarkTheme);
    }

    @Override
    public View getAnchor() {
        // No anchor functionality for PopupWindow.
        return null;
    }

    @Override
    public int getBackgroundAttribute() {
        return R.attr.otTertiaryBackground;
    }

    public boolean getEditable() {
        return mEditable;
    }

    @Override
    public Fragment getFocused() {
        return null;
    }

    public PopupLayoutUtil getLayoutUtil() {
        return mPull;
    }

    public RelativeLayout getMenu() {
        return mMenu;
    }

    @Override
    public boolean getShouldBoldTitle() {
        return true;
    }

    /**
     * A fragment that implements OTFragmentInterface chooses its own container; otherwise the
     * popup's fragment_container is used.
     */
    public int getTargetContainer() {
        if (mOTFragment != null) {
            return mOTFragment.getTargetContainer();
        }
        return R.id.fragment_container;
    }

    @Override
    public int getTitleFontSizeSp() {
        // For Popup window we always use 14sp
        return 14;
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return mToolbarContainer;
    }

    @Override
    public int getToolbarHeightDp() {
        // For Popup Window we always use 48dp.
        return 48;
    }

    /**
     * Sends the intent through the same "ot" URI handling as onNewIntent.
     */
    public void handleIntent(Intent intent) {
        onNewIntent(intent);
    }

    public void hideToolbar() {
        mMenu.setVisibility(View.GONE);
    }

    public void hideToolbarShadow() {
        mShadow.setVisibility(View.GONE);
    }

    @Override
    public int numberElements() {
        return stack.size();
    }

    /**
     * When the fragment implements OTFragmentInterface, back handling is left wholly to it and the
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        if (mOTFragment != null) {
            mOTFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration config) {
        super.onConfigurationChanged(config);
        if (mOTFragment != null) {
            mOTFragment.configurationChanged(config);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registered before any setup, and unregistered in onDestroy even when setup fails and
        // finishes the activity.
        FragmentContainerTracker.INSTANCE.register(this);

        try {
            // Window features must be requested before content is set, so this runs ahead of
            // super.onCreate and setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(bundle);

            Bundle bun = getIntent().getExtras();
            String fragName = bun.getString("fragmentClassName");
            Class<?> fragClass = null;
            try {
                // On failure fragClass stays null, and the second Class.forName below fails the
                // same way, which finishes the popup.
                fragClass = Class.forName(fragName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Added again here because launch puts the target key only into a non-null bundle.
            bun.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            isRelatedContent = bun.getBoolean("rc");
            mTitle = bun.getString("Title");

            // Falls back to "TOPIC" when "Title" is absent; onResume sets the activity title only
            // if one of them is present.
            if (mTitle == null) {
                mTitle = bun.getString("TOPIC");
            }

            String popupType = "default";
            if (bun.containsKey("popupType")) {
                popupType = bun.getString("popupType");
            }
            OTFragmentPopupTypeEnum typeEnum = OTFragmentPopupTypeEnum.getEnumFromStringID(popupType);

            try {
                mFragment = ((Fragment) Class.forName(fragName).newInstance());
            } catch (Throwable th) {
                // finish only asks for the activity to close; the mFragment null check below skips
                // the rest of setup.
                finish();
            }
            if (mFragment != null) {
                mFragment.setArguments(bun);
                if (mFragment instanceof OTFragmentInterface) {
                    mOTFragment = (OTFragmentInterface) mFragment;
                    mOTFragment.setContainer(this);
                }

                mView = LayoutInflater.from(this).inflate(R.layout.activity_popup, null);

                setContentView(mView);

                // Pad the content by the system bar and display cutout insets.
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content_container), OTFragmentPopup::applyWindowInsets);


                // Applied after inflation, so the resolveAttribute calls below read the
                // reading-mode theme, while views already inflated keep what inflation gave them.
                setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());
                TypedValue typedValue = new TypedValue();

                mArrowLeft = (ImageView) findViewById(R.id.arrow_left);

                // The arrows take their images from the popup type; themeViews later changes only
                // their backgrounds.
                this.getTheme().resolveAttribute(typeEnum.leftArrowAttribute, typedValue, true);
                mArrowLeft.setImageDrawable(AppCompatResources.getDrawable(this, typedValue.resourceId));

                mArrowUp = (ImageView) findViewById(R.id.arrow_up);
                this.getTheme().resolveAttribute(typeEnum.topArrowAttribute, typedValue, true);
                mArrowUp.setImageDrawable(AppCompatResources.getDrawable(this, typedValue.resourceId));

                mArrowRight = (ImageView) findViewById(R.id.arrow_right);
                this.getTheme().resolveAttribute(typeEnum.rightArrowAttribute, typedValue, true);
                mArrowRight.setImageDrawable(AppCompatResources.getDrawable(this, typedValue.resourceId));

                mArrowDown = (ImageView) findViewById(R.id.arrow_down);
                this.getTheme().resolveAttribute(typeEnum.downArrowAttribute, typedValue, true);
                mArrowDown.setImageDrawable(AppCompatResources.getDrawable(this, typedValue.resourceId));

                final CardView cv = (CardView) findViewById(R.id.card_view);

                mShadow = (ImageView) findViewById(R.id.toolbar_shadow);
                mMenu = (RelativeLayout) findViewById(R.id.overlay_menu);
                mToolbarContainer = (ToolBarContainer) findViewById(R.id.popup_toolbar);

                this.getTheme().resolveAttribute(R.attr.otTertiaryBackground, typedValue, true);
                // Reads data rather than resourceId, so this attribute is used as a color value.
                mToolbarContainer.setBackgroundColor(typedValue.data);

                mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
                this.getTheme().resolveAttribute(typeEnum.fragmentAttribute, typedValue, true);
                mFragmentContainer.setBackgroundResource(typedValue.resourceId);

                this.getTheme().resolveAttribute(R.attr.otDisplaySettingsBackground, typedValue, true);

                cv.setCardBackgroundColor(typedValue.data);

                Point size = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(size);

                final Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                // Uses mOTFragment without a null check: a fragment that does not implement
                // OTFragmentInterface throws here, and the outer catch finishes the popup.
                mPull = new PopupLayoutUtil(this, target_rect, mView, mOTFragment.getMeasuredSize());

                if (mCenter) {
                    mPull.positionPopupCenter();
                } else {
                    mPull.positionPopup();
                }

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

                // The fragment goes into fragment_container, matching the TargetKey put into its
                // arguments.
                trans.add(R.id.fragment_container, mFragment);
                trans.commit();


                // Pushed only after the fragment is committed, so a popup that failed setup never
                // enters the shared stack; the stored activity is what pop and hidePreviousPopup
                // cast back.
                FragmentData fd = new FragmentData(fragClass, bun, mFragment, this);
                stack.push(fd);

            } else {
                finish();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            finish();
        }

        // Clear window background, this will allow us to display custom colors.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No inflater is passed, so the fragment must build its menu items without one.
        mFragment.onCreateOptionsMenu(menu, null);
        return true;
    }

    @Override
    public void onDestroy() {
        FragmentContainerTracker.INSTANCE.unregister(this);

        super.onDestroy();
        // Resets centering so the next popup created anchors to target_rect unless a centering
        // launch sets it again.
        mCenter = false;
        if (mPull != null) {
            mPull.cleanup();
        }
        try {
            mFragment = null;
            mOTFragment = null;
            mTitle = null;
        } catch (Throwable t) {
        }
    }

    /**
     * Events may arrive off the main thread, so the theme change is posted to the UI thread before
     * it touches views.
     */
    @Subscribe
    public void onEvent(ReadingModeEvent event) {
        runOnUiThread(this::applyPopupTheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The handler's return value decides whether the volume key is consumed; other keys, or no
        // handler, go to the default handling.
        if (mVolumeHandler != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return mVolumeHandler.handleVolumeUp();
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Uri uri = intent.getData();

        // Handles only "ot" URIs; a non-numeric first path segment is ignored. Other schemes, and
        // a null URI, go to the default handling.
        if (uri != null && uri.getScheme().equals("ot")) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 0) {
                if (uri.getHost().equals("download-plan-template") || uri.getHost().equals("login-download-plan-template")) {
                    long id;
                    try {
                        id = Long.parseLong(segments.get(0));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    DownloadCompletionObserver obs = DownloadCompletionObserver.getInstance();
                    obs.requestDownload(id);
                }
            }
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        return mFragment.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here, and registering again in onResume, means reading-mode events arrive
        // only while the popup is in the foreground.
        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first so items from an earlier pass do not add up; returning false for an empty
        // menu keeps it from being shown.
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);
        return menu.size() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mTitle != null) {
            setTitle(mTitle);
        }

        // Every layout pass of this popup now schedules hiding of the popup below it.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this::postHidePreviousPopup);

        EventBus2.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }

    /**
     * The activity only gets touches that no view in the window handled. A touch-down there closes
     * every popup and empties the shared stack, and every touch is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ActivityLogger.Instance().popAllPopups();
            stack.purge();
        }

        return true;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // With editing off, the substituted EmptyActionMode stands in for the system action mode,
        // so text-selection actions are not offered.
        return mEditable ? super.onWindowStartingActionMode(callback) : new EmptyActionMode(callback);
    }

    @Override
    public Fragment peek(int depth) {
        return null;
    }

    /**
     * Like popAllInWin1, but also runs this popup's own back handling after the main activity is
     * brought forward.
     */
    @Override
    public void popAll() {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        onBackPressed();
    }

    /**
     * Empties the stack and brings the main activity forward with CLEAR_TOP without running back
     * handling here; popAllInWin2 does the same.
     */
    @Override
    public void popAllInWin1() {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void popAllInWin2() {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void popToRoot(Fragment fragment) {
        // When nothing was collected, only this popup closes. Otherwise every collected popup is
        // finished through pop(null), which pops one entry from the stack for each of them.
        if (_popToRoot(stack) == 0) {
            pop(fragment);
        } else {
            while (!back_stack.isEmpty()) {
                // pop() ignores its argument, so null is acceptable. Each call re-shows the popup
                // below the current stack top and finishes the activity that was collected.
                back_stack.peekTop().pop(null);
                back_stack.pop();
            }
        }
    }

    @Override
    public void push(Class<?> fragClass, Bundle bundle, Fragment fragment) {
        OTFragmentPopup.launch(this, fragClass, bundle);
    }

    public void removeContainerPadding() {
        mFragmentContainer.setPadding(0, 0, 0, 0);
        // The invalidate redraws the container with the new zero padding.
        mFragmentContainer.invalidate();
    }

    @Override
    public void replace(Fragment src, Class<?> fragClass, Bundle bundle) {
        try {
            mFragment = (Fragment) fragClass.newInstance();
        } catch (Throwable th) {
        }
        if (mFragment instanceof OTFragmentInterface) {
            mOTFragment = (OTFragmentInterface) mFragment;
            mOTFragment.setContainer(this);
        }
        if (mFragment != null) {
            mFragment.setArguments(bundle);
            ((OTFragmentInterface) mFragment).setContainer(this);


            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(src);
            trans.add(R.id.fragment_container, mFragment);
            trans.commit();

            setFocused(mFragment);
        }
    }

    @Override
    public void setBackgroundAttribute(int background) {
        // Doesn't work for Popup Window
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    @Override
    public void setFocused(Fragment fragment) {
        FragmentTracker tracker = FragmentTracker.getInstance();
        tracker.postCurrent(fragment);
    }

    @Override
    public void setShouldBoldTitle(boolean boldTitle) {
        // Does nothing for PopupWindow.
    }

    @Override
    public void setTitleFontSizeSp(int i) {
        //Does nothing for PopupWindow. We use fixed 14sp size for title.
    }

    @Override
    public void setToolbarHeightDp(int i) {
        // Does nothing for PopupWindow. Title always uses 48dp.
    }

    /**
     * Acts on the popup's root view; pop and hidePreviousPopup call it on the popup below the
     * stack top.
     */
    public void setVisability(int visability) {
        mView.setVisibility(visability);
    }

    @Override
    public void setVolumeHandler(VolumeHandler handler) {
        mVolumeHandler = handler;
    }

    public void showToolbarShadow() {
        mShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Collects, from the top of the popup stack down, the activities of the entries whose bundle
     * carries "popTree" = true onto back_stack; popToRoot's pop(null) of each then removes one
     * entry. Returns how many were collected, 0 when the stack is empty or the top entry lacks the
     * flag. With flags [false, true, true] from bottom to top, it returns 2.
     */
    private int _popToRoot(Stack<FragmentData> stack) {
        FragmentData fd = stack.peekTop();
        int counter = 0;

        if (fd == null) {
            return 0;
        }

        // Remove any old instances that may still be on the old stack.
        back_stack.purge();

        while (fd != null && fd.getbundle().getBoolean("popTree")) {
            back_stack.push((OTFragmentPopup) fd.getFragmentActivity());

            counter++;
            // Index size - 1 - counter walks down from the top: with size 3, counter 1 reads index
            // 1, counter 2 reads index 0, and counter 3 equals the size, so fd becomes null and
            // the loop ends.
            fd = counter < stack.size() ? stack.peek(stack.size() - 1 - counter) : null;
        }
        return counter;
    }


    /**
     * Maps the "popupType" extra to the theme attributes for the container background and the four
     * arrow images. LIBRARY differs from DEFAULT only in its background and up arrow.
     */
    public enum OTFragmentPopupTypeEnum {
        DEFAULT("default", R.attr.otPopupBackground, R.attr.otPopupArrowUp, R.attr.otPopupArrowDown, R.attr.otPopupArrowLeft, R.attr.otPopupArrowRight),
        LIBRARY("library", R.attr.otPopupLibraryBackground, R.attr.otPopupArrowUpLibrary, R.attr.otPopupArrowDown, R.attr.otPopupArrowLeft, R.attr.otPopupArrowRight);


        public final String stringId;
        public final int fragmentAttribute;
        public final int topArrowAttribute;
        public final int downArrowAttribute;
        public final int leftArrowAttribute;
        public final int rightArrowAttribute;

        OTFragmentPopupTypeEnum(String stringId, int fragmentAttribute, int topArrowAttribute, int downArrowAttribute, int leftArrowAttribute, int rightArrowAttribute) {
            this.stringId = stringId;
            this.fragmentAttribute = fragmentAttribute;
            this.topArrowAttribute = topArrowAttribute;
            this.downArrowAttribute = downArrowAttribute;
            this.leftArrowAttribute = leftArrowAttribute;
            this.rightArrowAttribute = rightArrowAttribute;
        }

        /**
         * Any string other than "library", including an unknown one, gives DEFAULT.
         */
        public static OTFragmentPopupTypeEnum getEnumFromStringID(String stringId) {
            if (stringId.equals(LIBRARY.stringId)) {
                return LIBRARY;
            }
            return DEFAULT;
        }
    }

}
