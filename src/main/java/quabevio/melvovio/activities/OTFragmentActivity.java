package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.containers.FragmentContainerTracker;
import quabevio.melvovio.fragments.containers.IContainerConfig;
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
import unnamed.MultiRoleAdapter;

public class OTFragmentActivity extends BaseActivity implements OTFragmentContainerInterface, IContainerConfig {
    /**
     * Process-wide and shared by every instance; onCreate pushes an entry, so order from bottom to
     * top follows creation order.
     */
    protected static Stack<FragmentData> stack = new Stack<>("stack");
    /**
     * Holds the activities collected by _popToRoot so that popToRoot can finish them; it is purged
     * at the start of each collection.
     */
    protected static Stack<OTFragmentActivity> back_stack = new Stack<>("back_stack");

    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    /**
     * Set from the boolean "rc" extra, which reads as false when the key is absent.
     */
    protected boolean isRelatedContent = false;
    private ImageView mShadow;

    protected String mTitle = null;

    private VolumeHandler mVolumeHandler;

    public int numberElements() {
        return stack.size();
    }

    /**
     * Removes whatever entry is on top of the shared stack, then finishes this activity; the
     * fragment argument is not consulted.
     */
    public void pop(Fragment fragment) {
        stack.pop();
        finish();
    }

    /**
     * Does nothing on an empty stack or when the top entry has no fragment.
     */
    public void pop() {
        FragmentData top = stack.peekTop();
        if (top != null) {
            Fragment thisReader = top.getfragment();
            if (thisReader != null)
                pop(thisReader);
        }
    }


    public static WindowInsetsCompat applyWindowInsets(View anchor, WindowInsetsCompat insets) {
        return applyInsetsPadding(anchor, insets);
    }

    /**
     * Pops consecutive entries from the top while their bundle has "popTree" true, where a missing
     * key reads as false, and stops at the first entry without it. Example: with A(false),
     * B(true), C(true) from bottom to top, it pops C and then B, pushes their activities so B ends
     * on top of back_stack, returns 2, and leaves A on top.
     */
    private int _popToRoot(Stack<FragmentData> _stack) {

        FragmentData top = _stack.peekTop();
        if (top == null) {
            return 0;
        }

        int count = 0;
        // Clearing first means back_stack holds only the activities collected in this run.
        back_stack.purge();

        while (top != null) {
            boolean popTree = top.getbundle().getBoolean("popTree");
            if (popTree) {
                back_stack.push((OTFragmentActivity) top.getFragmentActivity());
                _stack.pop();
                count++;
                top = _stack.peekTop();
            } else {
                break;
            }
        }

        return count;
    }

    /**
     * Works on the fragment stack, not back_stack: it pops every entry, top first, and finishes
     * each entry's activity.
     */
    public static void clearBackStack() {
        while (!stack.isEmpty())
            stack.pop().getFragmentActivity().finish();
    }

    /**
     * Pops entries until the top holds the given fragment or the stack is empty; the matching
     * entry is kept. Popped entries' activities are not finished here.
     */
    public static void clearStacks(Fragment fragment) {
        boolean keepGoing = true;
        while (keepGoing) {
            FragmentData top = stack.peekTop();
            if (stack.peekTop() != null && top.getfragment() != fragment)
                stack.pop();
            else
                keepGoing = false;
        }
        back_stack.purge();
    }

    public static FragmentData getTopStack() {
        // The field is set when the class loads, so this normally returns the top entry, or null
        // if the stack is empty.
        if (stack == null) return null;
        return stack.peekTop();
    }

    private static WindowInsetsCompat applyInsetsPadding(View anchor, WindowInsetsCompat insets) {
        // The combined system bar, navigation bar and cutout insets become the anchor's padding,
        // which keeps its content clear of them. The insets are returned as they came, so child
        // views still receive them.
        Insets systemBarInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() |
                        WindowInsetsCompat.Type.navigationBars() |
                        WindowInsetsCompat.Type.displayCutout());
        anchor.setPadding(
                systemBarInsets.left,
                systemBarInsets.top,
                systemBarInsets.right,
                systemBarInsets.bottom);
        return insets;
    }

    public static void launch(Context context, Class<?> objClass, Bundle extras) {
        // Always starts OTFragmentActivity; the requested class travels as "fragmentClassName",
        // and onCreate instantiates it.
        Intent intent = new Intent(context, OTFragmentActivity.class);
        if (extras != null) {
            // Writes into the caller's bundle, so the target container and popup flag stay in that
            // bundle after the call. They are only added when extras are non-null.
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
            extras.putBoolean("popup", false);
            intent.putExtras(extras);
        }
        intent.putExtra("fragmentClassName", objClass.getName());
        context.startActivity(intent);
    }

    @Override
    public Fragment getFocused() {
        return null;
    }

    @Override
    public void setFocused(Fragment f) {
        // Focus is reported to the shared FragmentTracker rather than kept on this activity.
        FragmentTracker.getInstance().postCurrent(f);
    }

    @Override
    public Fragment peek(int up) {
        return null;
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public boolean getShouldBoldTitle() {
        return false;
    }

    @Override
    public void setShouldBoldTitle(boolean isSelected) {

    }

    @Override
    public int getBackgroundAttribute() {
        return R.attr.otPopupContentBackground;
    }

    @Override
    public void setBackgroundAttribute(int i) {

    }

    @Override
    public int getTitleFontSizeSp() {
        return 16;
    }

    @Override
    public void setTitleFontSizeSp(int sp) {

    }

    @Override
    public int getToolbarHeightDp() {
        return 56;
    }

    @Override
    public void setToolbarHeightDp(int dp) {

    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return mToolbarContainer;
    }

    public void handleIntent(Intent intent) {
        // Sends the intent through onNewIntent so the same deep-link handling applies.
        onNewIntent(intent);
    }

    public int getTargetContainer() {
        // The hosted fragment decides its container; without one, the layout's default container
        // is used.
        if (mOTFragment != null) {
            return mOTFragment.getTargetContainer();
        }
        return R.id.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before anything else, matching the unregister call at the start of onDestroy.
        FragmentContainerTracker.INSTANCE.register(this);

        try {
            ReadingModeUtils readingModeInstance = ReadingModeUtils.Companion.getInstance();
            // The reading-mode theme is applied before super.onCreate and before the layout is
            // inflated, so the views pick it up.
            setTheme(readingModeInstance.getThemeResId());

            super.onCreate(savedInstanceState);

            Bundle extras = getIntent().getExtras();
            String className = extras.getString("fragmentClassName");
            Class<?> cls = null;
            try {
                // The Class object is only kept for the FragmentData entry; a lookup failure here
                // is printed and setup continues.
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            isRelatedContent = extras.getBoolean("rc");

            mTitle = extras.getString("Title");

            if (mTitle != null)
                setTitle(mTitle);

            try {
                // Needs a public no-argument constructor; any failure leaves mFragment null, and
                // the else branch below also finishes.
                mFragment = (Fragment) Class.forName(className).newInstance();
            } catch (Throwable t) {
                finish();
            }

            if (mFragment != null) {
                // The fragment receives the full extras, including the target container and popup
                // flag that launch added.
                mFragment.setArguments(extras);

                if (mFragment instanceof OTFragmentInterface) {
                    mOTFragment = (OTFragmentInterface) mFragment;
                    // Gives the fragment a reference back to this activity, which it uses for
                    // push, pop and toolbar calls.
                    mOTFragment.setContainer(this);
                }

                setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());
                setContentView(R.layout.activity_fragment_layout);

                View root = findViewById(R.id.root);
                ViewCompat.setOnApplyWindowInsetsListener(root, new MultiRoleAdapter(17));

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Must follow setContentView, because the container view comes from that layout.
                fragmentTransaction.add(R.id.activity_fragment_container, mFragment);
                fragmentTransaction.commit();
                FragmentData fd = new FragmentData(cls, extras, mFragment, this);
                // Pushed only after the fragment is committed; this entry is what the pop and
                // clear methods later unwind.
                stack.push(fd);

                mShadow = (ImageView) findViewById(R.id.toolbar_shadow);
                mToolbarContainer = (ToolBarContainer) findViewById(R.id.toolbar_container);
            } else {
                finish();
            }

        } catch (Throwable t) {
            finish();
        }
    }

    public void hideToolbar() {
        if (mToolbarContainer != null)
            mToolbarContainer.setVisibility(View.GONE);
    }

    public void showToolbarShadow() {
        if (mShadow != null)
            mShadow.setVisibility(View.VISIBLE);
    }

    public void hideToolbarShadow() {
        if (mShadow != null)
            mShadow.setVisibility(View.GONE);
    }

    public ToolBarContainer getToolbarContainer() {
        return mToolbarContainer;
    }

    @Override
    public void onDestroy() {
        FragmentContainerTracker.INSTANCE.unregister(this);

        try {
            // Drops the references to the fragment and title before the superclass tears down.
            mFragment = null;
            mOTFragment = null;
            mTitle = null;
            super.onDestroy();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so a fullscreen setting changed elsewhere takes effect when
        // this screen returns.
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }

    @Override
    public void onBackPressed() {
        // When the fragment implements the interface, it fully handles the back press, including
        // any popping; the default behaviour runs only otherwise.
        if (mOTFragment != null)
            mOTFragment.onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOTFragment != null) {
            mOTFragment.configurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mFragment.onCreateOptionsMenu(menu, null);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first so that the fragment's items don't build up over repeated prepares; an
        // empty result returns false, so no menu is shown.
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);
        return menu.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        return mFragment.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri uri = intent.getData();
        if (uri == null)
            return;

        if (uri.getScheme().equals("ot")) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                long id = 0;
                if (uri.getHost().equals("download-plan-template") || uri.getHost().equals("login-download-plan-template")) {
                    try {
                        id = Long.parseLong(pathSegments.get(0));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    DownloadCompletionObserver.getInstance().requestDownload(id);
                    return;
                }
            }

        }
    }

    @Override
    public void setVolumeHandler(VolumeHandler volumeHandler) {
        // Read by onKeyDown; while it is null, volume keys get the default handling.
        this.mVolumeHandler = volumeHandler;
    }

    /**
     * When no entry carries "popTree", this falls back to popping just the current activity.
     * Otherwise _popToRoot has already removed the collected entries, and each collected activity
     * finishes.
     */
    public void popToRoot(Fragment fragment) {

        int count = _popToRoot(stack);
        if (count == 0)
            pop(fragment);
        else
            while (!back_stack.isEmpty()) {
                // The activity is finished before its entry is popped because peekTop needs the
                // entry. With back_stack holding C, then B on top, B finishes first and C second.
                back_stack.peekTop().finish();
                back_stack.pop();
            }
    }

    public void popAllInWin1() {
        // The shared stack is emptied without finishing any activity. When QuabeVioMainActivity is
        // already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it.
        // popAllInWin2 and popAll repeat these same steps.
        stack.purge();

        Intent intent = new Intent(OTFragmentActivity.this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void popAllInWin2() {
        stack.purge();

        Intent intent = new Intent(OTFragmentActivity.this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void popAll() {
        stack.purge();

        Intent intent = new Intent(OTFragmentActivity.this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void push(Class<?> objClass, Bundle data, Fragment source) {
        // The source fragment is not used; the new activity adds its own stack entry when it is
        // created.
        OTFragmentActivity.launch(this, objClass, data);
    }

    public void replace(Fragment source, Class<?> objClass, Bundle data) {
        Activity activity = getParent();
        // Launches from the parent activity when this one is embedded, then finishes this screen
        // so that the new one takes its place.
        OTFragmentActivity.launch(activity != null ? activity : this, objClass, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A volume key returns the handler's result, and true consumes the key; other keys, or no
        // handler, fall through to the default handling.
        if (mVolumeHandler != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return mVolumeHandler.handleVolumeUp();

            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
