/*
 * Hosts one fragment per activity in a popup panel and keeps a static stack shared by every
 * instance that records, in launch order, each open panel with its fragment class, arguments and
 * fragment. Each launch stores the panel width in a static field, starts a new instance, and its
 * onCreate builds the fragment from the "fragmentClassName" extra and pushes an entry onto the
 * stack. Once a panel has been laid out after resuming, it hides the panel below it. Closing a
 * panel shows that lower panel again, pops the top entry and finishes the activity. Reading mode
 * and volume keys are forwarded to the current panel while it is resumed.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.UXControl.events.BurgerActivityClosed;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.layout.BurgerMenuLayoutUtil;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.containers.FragmentContainerTracker;
import quabevio.melvovio.fragments.containers.IContainerConfig;
import quabevio.melvovio.fragments.drawer.DrawerLayoutUtil;
import quabevio.melvovio.fragments.search.SearchFragment;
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

import com.melvovio.bible.BaseActivity;
import com.melvovio.bible.debug.ActivityLogger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.DownloadCompletionObserver;

/**
 * Series of fragments hosted in a dialog.
 *
 */
public class OTFragmentBurgerMenu extends BaseActivity implements OTFragmentContainerInterface, IContainerConfig {
	/**
	 * Stack holds the information to display multiple levels of fragments
	 * Fragment is pushed before it is changed, but popped after it is changed, so stack.peek() will
	 * return the last fragment added
	 */
	protected static Stack<FragmentData> stack = new Stack<FragmentData>("stack");
	/**
	 * Holds the panels that popToRoot will close, filled by _popToRoot from the top of the stack
	 * downward.
	 */
	protected static Stack<OTFragmentBurgerMenu> back_stack = new Stack<OTFragmentBurgerMenu>("back_stack");
	/**
	 * Static, so it refers to the overlay menu of the most recently created panel; getMenu and
	 * hideToolbar act on that view.
	 */
	private static RelativeLayout mMenu;
	public static boolean closeDrawer = false; /// set when the menu lane is touched to close the whole cascade

	protected static OTFragmentBurgerMenu root;
	/**
	 * Width passed to BurgerMenuLayoutUtil in onCreate; a caller passing 0 keeps the width from
	 * the previous launch.
	 */
	private static int target_width = 0;
	/**
	 * Starts a caller-built intent without an activity animation; the intent must already carry
	 * "fragmentClassName", since onCreate reads it.
	 */
	public static void launch(Activity activity, Intent intent, int ntarget_width)
	{
		target_width = (ntarget_width == 0) ? target_width : ntarget_width;
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	/**
	 * Recomputes the width from the drawer each time, and the target container key is only added
	 * when a bundle is given.
	 */
	public static void launch(Activity activity, Class<?> fragment_class, Bundle bundle)
	{
		Intent intent = new Intent(activity, OTFragmentBurgerMenu.class);
		target_width = (int) DrawerLayoutUtil.INSTANCE.calculateDrawerWidth();
		if(bundle != null) {
			bundle.putInt(FragmentTargetContainers.TargetKey,R.id.fragment_container);
			intent.putExtras(bundle);
		}
		intent.putExtra("fragmentClassName", fragment_class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	/**
	 * Same as the three-argument launch but with an explicit width, where 0 reuses the last one;
	 * for SearchFragment the flags are replaced, not merged, before NO_ANIMATION is added.
	 */
	public static void launch(Activity activity, Class<?> fragment_class, Bundle bundle, int ntarget_width)
	{
		Intent intent = new Intent(activity, OTFragmentBurgerMenu.class);
		target_width = (ntarget_width == 0) ? target_width : ntarget_width;
		if(bundle != null) {
			bundle.putInt(FragmentTargetContainers.TargetKey,R.id.fragment_container);
			intent.putExtras(bundle);
		}
		intent.putExtra("fragmentClassName", fragment_class.getName());
		if(fragment_class == SearchFragment.class)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	// bring an existing search activity to the front instead of starting another
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}


	public void handleIntent(Intent intent)
	{
		onNewIntent(intent);
	}

	public void setEditable(boolean editable)
	{
		mEditable = editable;
	}
	public boolean getEditable()
	{
		return mEditable;
	}

	/**
	 * Replaced by replace(), so it always refers to the fragment currently shown in the container.
	 */
	protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
	/**
	 * Read from the "rc" extra in onCreate.
	 */
	protected boolean isRelatedContent = false;
    private View mView = null;
	private String mTitle;
	private boolean mEditable = true;
	private FrameLayout mFragmentContainer;
	private ImageView mArrowLeft;
	private ImageView mArrowUp;
	private ImageView mArrowRight;
	private ImageView mArrowDown;
	private ImageView mShadow;
	
	/* Dragging */
	private BurgerMenuLayoutUtil mPull;
	
	/**
	 * Set by the hosted fragment; when null, volume keys fall through to the default handling in
	 * onKeyDown.
	 */
	private VolumeHandler mVolumeHandler;

	// used to hide parent while dialog displayed
	private static void hidePreviousMenu() {
		// The entry at size() - 2 is the panel just below the top one; when there is none, the
		// peek or cast throws and nothing is hidden.
		try {
			FragmentData data = stack.peek(stack.size() - 2);
			OTFragmentBurgerMenu diag = (OTFragmentBurgerMenu) data.getFragmentActivity();

			diag.setVisability(View.INVISIBLE);
		} catch (final Throwable ignored) {
		}
	}

	@Override
	public void push(Class<?> newMenu, Bundle extras, Fragment view)
	{

			launch(this, newMenu, extras);
	}


	// Pop to the first dialog in the tree.
	private int _popToRoot(Stack<FragmentData> s) {
		// Counts how many consecutive entries, starting at the top, carry a true "popTree" flag.
		// For example, with a bottom entry that has no flag and two flagged entries above it, both
		// flagged panels go on back_stack and 2 is returned.
		FragmentData data = s.peekTop();
		int		count = 0;

		if (data == null) {
			return 0;
		}

		// clear any old lingering windows
		back_stack.purge();

		// for each window with the popTree arg set, push on back stack
		while (data != null && data.getbundle().getBoolean("popTree")) {
			// push the dialog on top of the stack onto the back stack; popToRoot's pop(null) of
			// each removes one entry
			back_stack.push((OTFragmentBurgerMenu) data.getFragmentActivity());

			count++;
			// Walks down one entry per pass and stops once every entry has been examined.
			data = count < s.size() ? s.peek(s.size() - 1 - count) : null;
		}

		return count;
	}

	/**
	 * When no top entry is flagged, only this panel is closed. Otherwise each collected panel's
	 * pop(null) removes one stack entry and finishes that activity, until back_stack is empty.
	 */
	@Override
	public void popToRoot(final Fragment view) {
		// simple, just pop if there is only one window on the stack.
		if (_popToRoot(stack) == 0) {
			pop(view);
		} else {
			while( !back_stack.isEmpty() ) {
				// close the window on the top.
				back_stack.peekTop().pop(null);
				// pop it off of the stack.
				back_stack.pop();
			}
		}
	}

	/**
	 * Shows the panel below before popping, so the lower panel becomes visible again as this one
	 * finishes; a missing lower panel is ignored.
	 */
	@SuppressWarnings("unused")
	@Override
	public void pop(final Fragment view)
	{
		try{
		FragmentData data = stack.peek(stack.size() - 2);
		OTFragmentBurgerMenu diag = (OTFragmentBurgerMenu) data.getFragmentActivity();

		diag.setVisability(View.VISIBLE);
		} catch (final Throwable ignored) {
		}
		stack.pop();
		finish();
	}

	/**
	 * Pop dialog entries until the given fragment is on top of the stack (or the stack is empty),
	 * then clear the back stack.
	 */
	public static void clearStacks(Fragment view)
	{
		// Stops when the stack is empty or its top entry holds the given fragment, which stays on
		// the stack.
		for (boolean bln = true; bln;)
		{
			final FragmentData data = stack.peekTop();
			if (!bln || stack.peekTop() == null || data.getfragment() == view)
			{
				break;
			}

			stack.pop();
		}

		back_stack.purge();
	}

	/**
	 * Empties the stack and brings the existing main activity back to the front; CLEAR_TOP
	 * finishes the activities above it in the task.
	 */
	public static void clearContent()
	{
		stack.purge();
		Intent intent = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
				QuabeVioMainActivity.class);
		// clear top, so the existing main activity comes back to the front
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityManager.Instance().GetAsQuabeVioMainActivity().startActivity(intent);
	}

	/**
	 * Returns null when the stack is empty or the top entry's activity is not a panel, because the
	 * exception is swallowed.
	 */
	public static OTFragmentBurgerMenu getCurrentDialog() {
		try {
			return (OTFragmentBurgerMenu) stack.peekTop().getFragmentActivity();
		} catch (final Throwable ignored) {
		}
		return null;
	}

	public static int getStackSize()
	{
		return stack.size();
	}

	// return the actual top fragment data of the stack.
	public static FragmentData getTopStack()
	{
		return (stack != null) ? stack.peekTop() : null;
	}

	@Override
	public int numberElements() {
		return stack.size();
	}

	/**
	 * The container settings below are fixed for every panel, and each setter leaves them
	 * unchanged.
	 */
	@Override
	public int getBackgroundAttribute()
	{
		return R.attr.otPopupContentBackground;
	}

	@Override
	public void setBackgroundAttribute(int attr)
	{
		// fixed value, ignored
	}

	@Override
	public boolean getShouldBoldTitle()
	{
		return true;
	}

	@Override
	public void setShouldBoldTitle(boolean shouldBold)
	{
		// fixed value, ignored
	}

	@Override
	public int getTitleFontSizeSp()
	{
		return 14;
	}

	@Override
	public void setTitleFontSizeSp(int sp)
	{
		// fixed value, ignored
	}

	@Override
	public int getToolbarHeightDp()
	{
		return 56;
	}

	@Override
	public void setToolbarHeightDp(int dp)
	{
		// fixed value, ignored
	}

	@Override
	public View getAnchor()
	{
		return null;
	}


	/**
	 * Passes configuration changes on to the hosted fragment, if it implements
	 * OTFragmentInterface.
	 */
	@Override
	public void onConfigurationChanged(@NotNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		OTFragmentInterface of = mOTFragment;
		if (of != null){
			of.configurationChanged(newConfig);
		}
	}

	/**
	 * Any failure while building the panel finishes the activity before its entry is pushed, so
	 * only fully set-up panels appear on the stack.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		FragmentContainerTracker.INSTANCE.register(this);

        try {

            // Must run before the content view is set, which is why it comes before super.onCreate
            // and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(icicle);
			final Bundle extras = getIntent().getExtras();
			final String name = extras.getString("fragmentClassName");
			Class<?> fragmentclass = null;

			try {
				fragmentclass = Class.forName(name);
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
			// Added to the extras before they become the fragment's arguments, so the fragment
			// sees this panel's container as its target.
			extras.putInt(FragmentTargetContainers.TargetKey,R.id.fragment_container);
			isRelatedContent = extras.getBoolean("rc");
			mTitle = extras.getString("Title");
			// Falls back to the "TOPIC" extra; onResume only sets the title when one of the two
			// was found.
			if (mTitle == null)
				mTitle = extras.getString("TOPIC");

			// A class name that cannot be found or instantiated lands here and finishes the panel.
			try {
				mFragment = (Fragment) Class.forName(name).newInstance();
			} catch (Throwable ex)
			{
				finish();
			}

			if (mFragment != null) {
				mFragment.setArguments(extras);
				if (mFragment instanceof OTFragmentInterface) {
					mOTFragment = (OTFragmentInterface) mFragment;
					mOTFragment.setContainer(this);
				}

				// inflate the popup layout
				mView = LayoutInflater.from(this).inflate(R.layout.activity_burgermenu, null);
				setContentView(mView);
				// Applied after the view is inflated, and the colours below are resolved from this
				// theme.
				int theme = ReadingModeUtils.Companion.getInstance().getThemeResId();
				setTheme(theme);

				mArrowLeft = findViewById(R.id.arrow_left);
				mArrowUp = findViewById(R.id.arrow_up);
				mArrowRight = findViewById(R.id.arrow_right);
				mArrowDown = findViewById(R.id.arrow_down);
				mShadow = findViewById(R.id.toolbar_shadow);

				TypedValue outValue = new TypedValue();
				mMenu = findViewById(R.id.overlay_menu);
				mToolbarContainer = findViewById(R.id.popup_toolbar);
				getTheme().resolveAttribute(R.attr.otTertiaryBackground, outValue, true);
				mToolbarContainer.setBackgroundColor(outValue.data);

				mFragmentContainer = findViewById(R.id.fragment_container);
				getTheme().resolveAttribute(R.attr.otPopupBackground, outValue, true);
				mFragmentContainer.setBackgroundResource(outValue.resourceId);

				Point size = new Point();
				//In FullScreenMode, Normal getSize() API will not give us the Display metrics of Physical Size instead we have to use this API.
				getWindowManager().getDefaultDisplay().getRealSize(size);
				Rect rect = new Rect();
				this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

				// Only the width of this rectangle is set; the other edges are 0.
				mPull = new BurgerMenuLayoutUtil(this, new Rect(0, 0, target_width, 0));

				mPull.positionPopup();

				// add the fragment to the container
				FragmentManager mgr = getSupportFragmentManager();

				FragmentTransaction transaction = mgr.beginTransaction();

				// The fragment is added to R.id.fragment_container, the same id written into its
				// arguments as the target container.
				transaction.add(R.id.fragment_container, mFragment);
				transaction.commit();

				// save the current fragment in the top of the stack
				FragmentData data = new FragmentData(fragmentclass, extras, mFragment,
						this);
				// Pushed last, so stack.peekTop() now returns this panel and the delayed hide in
				// onResume finds the previous one at size() - 2.
				stack.push(data);

			} else {
				finish();
			}


        } catch (final Throwable ex) {
            ex.printStackTrace();
            finish();
        }

		// The literal has no alpha byte, so the window background is fully transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
		closeDrawer = false;

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		mFragment.onCreateOptionsMenu(menu, null);
		return true;
	}

	/**
	 * Posts BurgerActivityClosed on each destroy, including after a failed onCreate, and only
	 * cleans up the layout helper if it was created.
	 */
	@Override
	public void onDestroy() {
		FragmentContainerTracker.INSTANCE.unregister(this);
		super.onDestroy();
		UXEventBus.getDefault().post(new BurgerActivityClosed());
		if(mPull != null)
			mPull.cleanup();
		try {
			mFragment = null;
			mOTFragment = null;
			mTitle = null;
		} catch (Throwable throwable) {
		}
	}

	/**
	 * Received only between onResume and onPause, while this panel is registered with
	 * ReadingModeBus.
	 */
	@Subscribe
	public void onEvent(final ReadingModeEvent event){
		runOnUiThread(() -> applyPopupTheme());
	}

	/**
	 * Re-resolves the popup background and the four arrow drawables from the current theme after a
	 * reading mode change.
	 */
	private void applyPopupTheme() {
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.otPopupBackground, outValue, true);
		mFragmentContainer.setBackgroundResource(outValue.resourceId);
		getTheme().resolveAttribute(R.attr.otPopupArrowLeft, outValue, true);
		mArrowLeft.setBackgroundResource(outValue.resourceId);
		getTheme().resolveAttribute(R.attr.otPopupArrowUp, outValue, true);
		mArrowUp.setBackgroundResource(outValue.resourceId);
		getTheme().resolveAttribute(R.attr.otPopupArrowRight, outValue, true);
		mArrowRight.setBackgroundResource(outValue.resourceId);
		getTheme().resolveAttribute(R.attr.otPopupArrowDown, outValue, true);
		mArrowDown.setBackgroundResource(outValue.resourceId);
	}

	/**
	 * Volume up and down return the handler's result; any other key, or having no handler, uses
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (mVolumeHandler != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				return mVolumeHandler.handleVolumeUp();
			else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				return mVolumeHandler.handleVolumeDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called for reorder-to-front launches and by handleIntent.
	 */
	@Override
	public void onNewIntent(final Intent intent) {

		// The search's reorder flag brings forward any instance of this activity; one that shows
		// another fragment starts the search in an instance of its own.
		String fragmentClassName = intent.getStringExtra("fragmentClassName");
		// A launch meant for a different fragment is started again without the reorder flag, so it
		// opens in a new panel.
		if (fragmentClassName != null && mFragment != null && !fragmentClassName.equals(mFragment.getClass().getName())) {
			Intent search = new Intent(intent);
			search.removeFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(search);
		}

		// Only "ot" links are handled here; anything else goes to the default handling.
		final Uri intentUri = intent.getData();
		if (intentUri == null
				|| !intentUri.getScheme().equals("ot")) {
			super.onNewIntent(intent);
		} else {
			List<String> segments = intentUri.getPathSegments();
			if (segments != null && segments.size() > 0) {
				// Both hosts take the plan template id from the first path segment; a non-numeric
				// segment is ignored.
				if (intentUri.getHost().equals("download-plan-template") || intentUri.getHost().equals("login-download-plan-template")) {
					long intentTemplatId;
					try {
						intentTemplatId = Long.parseLong(segments.get(0));
					} catch (NumberFormatException e) {
						return;
					}

					// Handle the Intent
					DownloadCompletionObserver.getInstance().requestDownload(intentTemplatId);
				}
			}
		}
	}

	/**
	 * Delegates options menu item handling to the hosted fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(@NotNull final MenuItem item) {
		return mFragment.onOptionsItemSelected(item);
	}

	/**
	 * Paired with the registrations in onResume, so events only reach the panel in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		EventBus2.getDefault().unregister(this);
		ReadingModeBus.getDefault().unregister(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.clear();
		mFragment.onPrepareOptionsMenu(menu);
		// Clears the menu and lets the fragment refill it; the menu is only shown if the fragment
		// added items.
		return (menu.size() > 0);
	}

    /**
     * Returns the static overlay menu, which belongs to the most recently created panel.
     */
    public RelativeLayout getMenu()
	{
		return mMenu;
	}

	public BurgerMenuLayoutUtil getLayoutUtil() {return mPull;}

	/**
	 * Sets the title, schedules hiding the lower panel once layout completes, and registers with
	 * both event buses.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mTitle != null) {
			setTitle(mTitle);
		}

        // hide the parent menu once this one has been laid out
        ViewTreeObserver vto = mView.getViewTreeObserver();
        // Each layout pass calls delayedResume, which schedules another hide of the lower panel.
        vto.addOnGlobalLayoutListener(() -> delayedResume());

		EventBus2.getDefault().register(this);
		ReadingModeBus.getDefault().register(this);

		DisplayMapping.Instance().handleFullscreenSetting(this);

    }

	/**
	 * A touch that reaches the activity itself, outside any child view that consumes it, counts as
	 * a tap on the menu lane. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
		    // Handle the cascade close if entire menu lane is touch
            closeDrawer = true;
			// Closes all popups and empties the stack, and sets closeDrawer so the whole cascade
			// is closed.
			ActivityLogger.Instance().popAllPopups();
			stack.purge();
		}

		return true;
	}

	/**
	 * When editing is off, the action mode is replaced by an EmptyActionMode built around the
	 * callback.
	 */
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		if(mEditable) {
			return super.onWindowStartingActionMode(callback);
		} else {
			return new EmptyActionMode(callback);
		}
	}

	/**
	 * Waits 250 ms after layout before hiding the panel below.
	 */
	private void delayedResume()
	{
		// hide the parent menu after a short delay
		mView.postDelayed(() -> hidePreviousMenu(), 250L);
	}

	@Override
	public Fragment getFocused()
	{
		return null;
	}

	/**
	 * Reports the fragment as current to the tracker; getFocused always returns null here.
	 */
	@Override
	public void setFocused(final Fragment fragment)
	{

		// tell the tracker which fragment is now current
		FragmentTracker.getInstance().postCurrent(fragment);
	}

	@Override
	public ToolBarContainer getToolBarContainter()
	{
		return mToolbarContainer;
	}

	/**
	 * Like popAllInWin1 and popAllInWin2, but also runs back handling for this panel afterwards.
	 */
	@Override
	public void popAll() {
		this.stack.purge();
		Intent intent = new Intent(this, QuabeVioMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.onBackPressed();
	}

	@Override
	public void popAllInWin1() {
		this.stack.purge();
		Intent intent = new Intent(this, QuabeVioMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void popAllInWin2() {
		this.stack.purge();
		Intent intent = new Intent(this, QuabeVioMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public Fragment peek(int backStackSize) {
		return null;
	}

	/**
	 * Creates the new fragment from its class, then removes the old one and adds the new one in a
	 * single transaction, so the container shows only the new fragment.
	 */
	@Override
	public void replace(final Fragment thisfragment, final Class<?> newMenu, Bundle extras) {
			try {

				mFragment = (Fragment) newMenu.newInstance();

			} catch (final Throwable ignored) {
			}

            if (mFragment instanceof OTFragmentInterface){
                mOTFragment = (OTFragmentInterface)mFragment;
                mOTFragment.setContainer(this);
            }


        // The new fragment is cast to OTFragmentInterface without a check, so newMenu must
        // implement it.
        if (mFragment != null) {
			mFragment.setArguments(extras);
            ((OTFragmentInterface) mFragment).setContainer(this);
			FragmentManager mgr = getSupportFragmentManager();
			final FragmentTransaction trans = mgr.beginTransaction();
			trans.remove(thisfragment);
			trans.add(R.id.fragment_container, mFragment);

			trans.commit();

			// set the current fragment focused in the dialog
			setFocused(mFragment);
		}
	}

	/**
	 * Closes the panel whose fragment is on top of the stack; an empty stack, or a top entry
	 * without a fragment, does nothing.
	 */
	@Override
	public void pop() {
		final FragmentData data = this.stack.peekTop();
		if (data != null) {
			final Fragment f = data.getfragment();
			if (f != null) {
				this.pop(f);
			}
		}
	}

	/**
	 * Uses the hosted fragment's target container, or this panel's own container when the fragment
	 * does not implement OTFragmentInterface.
	 */
	public int getTargetContainer()
	{
		if(mOTFragment != null) {
			return mOTFragment.getTargetContainer();
		}
		return R.id.fragment_container;
	}

	/**
	 * Shows or hides this whole panel; pop and hidePreviousMenu call it on the panel below the top
	 * one.
	 */
	public void setVisability(int visibility)
	{
		mView.setVisibility(visibility);
	}

	
	@Override
	public void setVolumeHandler(VolumeHandler handler)
	{
		mVolumeHandler = handler;
	}

	/**
	 * Hides the static overlay menu, which belongs to the most recently created panel.
	 */
	public void hideToolbar()
	{
		mMenu.setVisibility(View.GONE);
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
