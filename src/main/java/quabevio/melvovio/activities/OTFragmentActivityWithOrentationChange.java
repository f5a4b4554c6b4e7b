/*
 * Hosts one fragment per activity instance, created from the class name in the intent. Each
 * created fragment is recorded, with its extras and owning activity, in a static FragmentData
 * stack shared by every instance. pop drops the top record and finishes; popToRoot unwinds records
 * flagged popTree and finishes their activities; the popAll variants empty the stack and return to
 * the main activity. onNewIntent handles a search brought forward by the reorder flag and ot
 * scheme links that request plan template downloads.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;

import com.melvovio.bible.BaseActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.DownloadCompletionObserver;

public class OTFragmentActivityWithOrentationChange extends BaseActivity implements OTFragmentContainerInterface {
	/**
	 * An entry is pushed only in onCreate, after its fragment was created, and it holds a
	 * reference to that activity.
	 */
	protected static Stack<FragmentData> stack = new Stack<FragmentData>("stack");
    /**
     * Filled by _popToRoot with the activities to finish; emptied at the start of each unwind and
     * in clearStacks.
     */
    protected static Stack<OTFragmentActivityWithOrentationChange> back_stack = new Stack<OTFragmentActivityWithOrentationChange>("back_stack");
	private VolumeHandler mVolumeHandler;
    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    /**
     * For SearchFragment, setFlags replaces any other flags with REORDER_TO_FRONT, so an existing
     * instance of this activity comes forward and receives onNewIntent.
     */
    public static void launch(Activity a, Class<?> newCls, Bundle args){
        Intent i = new Intent(a, OTFragmentActivityWithOrentationChange.class);
        if(args != null) {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
            args.putBoolean("popup", false);

            i.putExtras(args);
        }
        i.putExtra("fragmentClassName", newCls.getName());
        if (newCls == SearchFragment.class)
        {
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        a.startActivity(i);
	}
    private ImageView mShadow;

	protected boolean isRelatedContent = false;
    protected String mTitle = null;


	/**
	 * Removes the top record whatever frag is passed, then finishes this activity.
	 */
	@Override
	public void pop(Fragment frag){
		stack.pop();
		finish();
	}

	/**
	 * Does nothing on an empty stack or when the top record has no fragment.
	 */
	@Override
    public void pop() {
		FragmentData fd = stack.peekTop();
		if(fd != null){
			Fragment frag = fd.getfragment();
			if(frag != null){
				pop(frag);
			}
		}
	}

	@Override
    public int numberElements() {
		return stack.size();
	}

    @Override
    public Fragment peek(int num_from_top) {
        return null;
    }

    /**
     * If the main activity is already in the task, CLEAR_TOP finishes the activities above it; the
     * two window variants below do the same.
     */
    @Override
    public void popAll() {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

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

	/**
	 * Walks down from the top while each record's bundle has popTree true, moving its activity
	 * onto back_stack and popping the record; the first unflagged record stays. For bottom-to-top
	 * A, B(popTree), C(popTree), it returns 2 and leaves A, with B on top of back_stack.
	 */
	private int _popToRoot(Stack<FragmentData> stack) {

		FragmentData fd = stack.peekTop();
		int count = 0;

		if(fd == null)
			return 0;
        back_stack.purge();
        while(fd != null && fd.getbundle().getBoolean("popTree"))
        {
            back_stack.push((OTFragmentActivityWithOrentationChange) fd.getFragmentActivity());
            stack.pop();
            fd = stack.peekTop();
            ++count;
        }

		return count;

	}

	@Override
	public void popToRoot(Fragment frag){
		// Nothing to unwind means only this one is popped; otherwise _popToRoot has already
		// removed the collected entries, and each collected activity finishes.
		int frags_to_pop = _popToRoot(stack);

			if(frags_to_pop == 0){
				pop(frag);
			} else {
                // Finishes from the top of back_stack down, so in that example B finishes before
                // C.
                while(!back_stack.isEmpty())
                {
                    OTFragmentActivityWithOrentationChange back_activity = back_stack.peekTop();
                    back_activity.finish();
                    back_stack.pop();
                }
            }

	}

    /**
     * The loop runs while stop is true, popping until the stack is empty or its top record holds
     * keep_frag by identity; that record stays. If keep_frag is absent, every record goes.
     * Activities are not finished.
     */
    public static void clearStacks(Fragment keep_frag){
		boolean stop = true;
		while(stop){
			FragmentData fd = stack.peekTop();
			stop = !(stack.peekTop() == null || fd.getfragment() == keep_frag);
			if(stop)
                stack.pop();
		}
        back_stack.purge();
	}

    public static FragmentData getTopStack()
    {
        if (stack == null)
        {
            return null;
        }
        return stack.peekTop();
    }

	@Override
	public void push(Class<?> newCls, Bundle args, Fragment caller_frag) {
		launch(this, newCls, args);
	}

    /**
     * Launches from the parent activity when this one is embedded, else from itself, then finishes
     * this one.
     */
    @Override
    public void replace(Fragment caller, Class<?> newCls, Bundle args) {
        Activity parent = getParent();
        if(parent == null)
            parent = this;

        launch(parent, newCls, args);
        finish();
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
    public Fragment getFocused() {
        return null;
    }

    /**
     * The target goes to FragmentTracker and is not kept here, so getFocused still returns null.
     */
    @Override
    public void setFocused(Fragment target) {
        FragmentTracker.getInstance().postCurrent(target);
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return mToolbarContainer;
    }

    /**
     * The theme is set before super.onCreate so it applies when the window is built. Any throw,
     * including missing extras, finishes the activity, but the background line after the catch
     * still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            final int themeId = ReadingModeUtils.Companion.getInstance().getThemeResId();
            setTheme(themeId);

            super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String fragmentClassName = extras.getString("fragmentClassName");
		Class moduleBeingDisplayed = null;
            try {
                // A lookup failure is only printed; the forName call below then throws again and
                // finishes the activity.
                moduleBeingDisplayed = Class.forName(fragmentClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            isRelatedContent = extras.getBoolean("rc");
            mTitle = extras.getString("Title");


            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
            if(mTitle != null)
            {
                setTitle(mTitle);
            }
            try
            {
                mFragment = (Fragment)(Class.forName(fragmentClassName).newInstance());
            }
            catch(Throwable t) {
                finish();
            }
            if(mFragment != null) {
                mFragment.setArguments(extras);
                // When the fragment does not implement OTFragmentInterface, mOTFragment stays
                // null, so back presses and getTargetContainer use the activity's defaults.
                if(mFragment instanceof OTFragmentInterface)
                {
                    mOTFragment = (OTFragmentInterface)mFragment;
                    mOTFragment.setContainer(this);
                }
                setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());
                setContentView(R.layout.activity_fragment_layout);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.activity_fragment_container, mFragment);
                ft.commit();

                // Pushed after the commit, so a record exists only for an instance whose fragment
                // was created and added.
                FragmentData fd = new FragmentData(moduleBeingDisplayed, extras, mFragment, this);
                stack.push(fd);

                mShadow = (ImageView)findViewById(R.id.toolbar_shadow);
                mToolbarContainer = (ToolBarContainer)findViewById(R.id.toolbar_container);
            }
            else {
                finish();
            }
        }
        catch(Throwable t) {
            finish();
        }
        getWindow().getDecorView().setBackgroundColor(getColor(R.color.lighttan));
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // The search's reorder flag brings forward any instance of this activity; one that shows
        // another fragment starts the search in an instance of its own.
        String fragmentClassName = intent.getStringExtra("fragmentClassName");
        if (fragmentClassName != null && mFragment != null && !fragmentClassName.equals(mFragment.getClass().getName())) {
            Intent search = new Intent(intent);
            search.removeFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(search);
        }

        Uri data = intent.getData();
        if(data != null) {
            String scheme = data.getScheme();
            if(scheme.equals("ot")) {
                List<String> params = data.getPathSegments();
                if (params != null && params.size() > 0) {
                    // ot://download-plan-template/templateid
                    if (data.getHost().equals("download-plan-template") || data.getHost().equals("login-download-plan-template")) {
                        // A first path segment that is not numeric is only printed.
                        try {
                            long id = Long.parseLong(params.get(0));
                            DownloadCompletionObserver manager = DownloadCompletionObserver.getInstance();
                            manager.requestDownload(id);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

	/**
	 * Clears the references but leaves this activity's stack record; only the pop methods or
	 * clearStacks remove it.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
            mFragment = null;
            mOTFragment = null;
            mTitle = null;
		} catch(Throwable t) {}
	}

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

		DisplayMapping.Instance().handleFullscreenSetting(this);
	}

    @Override
    public void onBackPressed() {
        if(mOTFragment != null) {
            mOTFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The fragment receives a null MenuInflater, so it must build its items without one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mFragment.onCreateOptionsMenu(menu, null);
        return true;
    }

    /**
     * The fragment refills the cleared menu on each prepare; an empty result returns false, and
     * then no menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);
        return menu.size() > 0;
    }
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem){
        return mFragment.onOptionsItemSelected(menuItem);
    }

    public int getTargetContainer() {
        int returnValue = R.id.activity_fragment_container;

        if(mOTFragment != null) {
            returnValue = mOTFragment.getTargetContainer();
        }

        return returnValue;
    }

    public void showToolbarShadow() {
        if(mShadow != null) {
            mShadow.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolbarShadow() {
        if(mShadow != null) {
            mShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Lets outside code run the same search and link handling as onNewIntent.
     */
    public void handleIntent(Intent intent) {
        onNewIntent(intent);
    }

    public void hideToolbar()
    {
        if (null != mToolbarContainer)
        {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    public ToolBarContainer getToolbarContainer()
    {
        return mToolbarContainer;
    }
}
