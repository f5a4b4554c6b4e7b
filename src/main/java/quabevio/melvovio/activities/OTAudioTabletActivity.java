/*
 * Hosts a single fragment, named by class in the launching intent, inside an audio tablet screen
 * with a toolbar, a blurred cover background and, on tablets, a playback footer. launch builds the
 * intent and onCreate creates the fragment, pushes it onto a static stack shared by every instance
 * of this class, and then sets up insets, footer and background. pop and popToRoot take entries
 * off that stack and finish the activity once its own last entry is gone, while replace and the
 * popAll variants hand over to another activity. Volume keys go to a handler that fragments can
 * register, and "ot" deep links request plan-template downloads.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.BlurUtils;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UIUtils;

import com.melvovio.bible.BaseActivity;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import unnamed.BookCover;
import unnamed.CompositeHandler;
import unnamed.DownloadCompletionObserver;
import unnamed.MultiRoleAdapter;
import unnamed.ProductModel;
import unnamed.ViewClickRouter;

public class OTAudioTabletActivity extends BaseActivity implements OTFragmentContainerInterface {
    /**
     * Top of this stack is the fragment currently shown; when a pop leaves it empty, or leaves an
     * entry of another activity on top, the activity finishes.
     */
    protected static Stack<FragmentData> stack = new Stack<>("stack");
    /**
     * Filled by _popToRoot with the owning activity of each entry it pops, so popToRoot can then
     * call pop(null) on each of them and drain the list.
     */
    protected static Stack<OTAudioTabletActivity> back_stack = new Stack<>("back_stack");
    /**
     * Fragment created in onCreate; the options menu callbacks delegate to it, and it is cleared
     * in onDestroy.
     */
    protected Fragment mFragment = null;
    private View mRootView;
    /**
     * Same object as mFragment when that fragment implements OTFragmentInterface; it receives this
     * container and configuration changes, and it supplies the target container.
     */
    protected OTFragmentInterface mOTFragment = null;
    protected boolean isRelatedContent = false;
    protected String mTitle = null;
    /**
     * Set through setVolumeHandler; while it is non-null, onKeyDown passes volume keys to it.
     */
    private VolumeHandler mVolumeHandler;
    private View mFragmentContainer;
    private PlaybackFooterFragment mFooterFragment;
    /**
     * Read from the "ProductID" extra, with -1 when absent; -1 skips the blurred background, and
     * the value is also passed to the footer.
     */
    private long mProductId;
    private ImageView mBlurredBackground;

    public static void launch(Context context, Class<?> cls, Bundle bundle) {
        // Launches with R.anim.none for both enter and exit.
        OTAudioTabletActivity.launch(context, cls, bundle, R.anim.none, R.anim.none);
    }

    /**
     * The caller's bundle is modified in place: the target container and the animation ids written
     * here are read back by push, which gives R.anim.none when a key is missing, for example when
     * the bundle is null.
     */
    public static void launch(Context context, Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
        Intent intent = new Intent(context, OTAudioTabletActivity.class);

        if (bundle != null) {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
            bundle.putInt("ENTER_ANIMATION", enterAnim);
            bundle.putInt("EXIT_ANIMATION", exitAnim);
            bundle.putBoolean("popup", false);
            intent.putExtras(bundle);
        }

        // onCreate resolves this name reflectively and calls newInstance, so cls must be a
        // Fragment with an accessible no-argument constructor.
        intent.putExtra("fragmentClassName", cls.getName());
        context.startActivity(intent);
    }

    @Override
    public void pop() {
        FragmentData fragmentData = OTAudioTabletActivity.stack.peekTop();
        if (fragmentData != null) {
            Fragment fragment = fragmentData.getfragment();
            if (fragment != null) {
                pop(fragment);
            }
        }
    }

    @Override
    public void pop(Fragment fragment) {
        // Only the top entry's fragment can be popped; a null fragment or any other fragment is
        // ignored and leaves the stack unchanged.
        FragmentData topElem = stack.peekTop();
        if (fragment == null || topElem == null || !fragment.equals(topElem.getfragment())) {
            return;
        }

        topElem = OTAudioTabletActivity.stack.pop();

        // Popping this activity's last entry closes the activity instead of running a removal
        // transaction.
        if (OTAudioTabletActivity.stack.isEmpty() || OTAudioTabletActivity.stack.peekTop().getFragmentActivity() != this) {
            finish();
            return;
        }

        Fragment frag = topElem.getfragment();
        frag.requireView();

        // The removal uses the enter and exit animation ids that push stored in the entry.
        animateFragmentPop(topElem);
    }

    public static void onFooterClick(OTAudioTabletActivity activity, View view) {
        activity.hideFooterPopup(view);
    }

    /**
     * Exposes the private applyInsets with the signature of a ViewCompat insets listener.
     */
    public static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat windowInsetsCompat) {
        return applyInsets(view, windowInsetsCompat);
    }

    @Override
    public void push(Class<?> cls, Bundle bundle, Fragment newfragment) {
        // Reads the animation ids that launch stored; bundle must be non-null.
        int enterAnimation = bundle.getInt("ENTER_ANIMATION", R.anim.none);
        int exitAnimation = bundle.getInt("EXIT_ANIMATION", R.anim.none);
        // Tag is the fragment's simple class name plus the shared stack size before this push, so
        // a fragment of class X pushed onto three entries gets tag "X3".
        String tag = String.format(Locale.getDefault(), "%s%d", newfragment.getClass().getSimpleName(), OTAudioTabletActivity.stack.size());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnimation, exitAnimation);
            transaction.add(R.id.activity_fragment_container, newfragment);
            transaction.addToBackStack(tag);
            transaction.commit();

        // Records this activity as the owner, which lets pop detect when this activity's last
        // entry has gone.
        FragmentData chunk = new FragmentData(cls, bundle, newfragment, this);
        chunk.setEnterAnimResId(enterAnimation);
        chunk.setExitAnimResId(exitAnimation);
        OTAudioTabletActivity.stack.push(chunk);
    }

    @Override
    public void replace(Fragment fragment, Class<?> activityClass, Bundle bundle) {
        // Starts from the parent activity when this one is embedded.
        Activity activity;
        activity = this.getParent();
        if (activity == null) {
            activity = this;
        }
        // activityClass is passed to launch as the fragment class, so the new activity
        // instantiates it as a Fragment; the fragment argument is not used, and this activity's
        // stack entries are not removed before finish.
        OTAudioTabletActivity.launch(activity, activityClass, bundle);
        finish();
    }

    @Override
    public void popAll() {
        // Drops every activity's entries, then brings QuabeVioMainActivity forward with CLEAR_TOP,
        // which finishes the activities above it when it is already in the task; this method does
        // not call finish itself.
        stack.purge();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void popAllInWin1() {
        // Same steps as popAll.
        stack.purge();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void popAllInWin2() {
        // Same steps as popAll.
        stack.purge();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void popToRoot(Fragment fragment) {
        // When the top entry is not marked "popTree", only the given fragment is popped; otherwise
        // the marked chain has already been popped and back_stack is drained.
        if (_popToRoot(stack) == 0) {
            pop(fragment);
            return;
        }
        while (!back_stack.isEmpty()) {
            back_stack.peekTop().pop(null);
            back_stack.pop();
        }
    }

    /**
     * Pops consecutive top entries whose bundle has "popTree" set to true, each through its owning
     * activity, and returns how many were popped; for example, with entries A, B(popTree),
     * C(popTree) from bottom to top, it pops C and then B, stops at A and returns 2.
     */
    private int _popToRoot(Stack<FragmentData> stack) {
        FragmentData top = stack.peekTop();
        int number_pops = 0;
        if (top == null) {
            return 0;
        }
        // Clearing first makes back_stack list only the activities touched by this run.
        back_stack.purge();
        while (top != null && top.getbundle().getBoolean("popTree")) {
            // The cast requires every popTree entry to be owned by an OTAudioTabletActivity.
            back_stack.push((OTAudioTabletActivity) top.getFragmentActivity());
            // pop takes the entry off the stack with its fragment, or closes its activity when
            // that was the activity's last entry.
            back_stack.peekTop().pop(top.getfragment());
            top = stack.peekTop();
            number_pops++;
        }
        return number_pops;
    }

    @Override
    public Fragment peek(int i) {
        // This class keeps no indexed lookup and returns null for every index.
        return null;
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return this.mToolbarContainer;
    }

    @Override
    public void setFocused(Fragment fragment) {
        // Posts the fragment to the tracker singleton; getFocused does not read it back.
        FragmentTracker.getInstance().postCurrent(fragment);
    }

    @Override
    public Fragment getFocused() {
        return null;
    }

    @Override
    public View getAnchor() {
        return null;
    }

    public int getLeftBound() {
        // Both bounds are in the parent's coordinates and need mFragmentContainer, which onCreate
        // sets only after the fragment was created.
        return mFragmentContainer.getLeft();
    }

    public int getRightBound() {
        return mFragmentContainer.getRight();
    }

    @Override
    public int numberElements() {
        return stack.size();
    }

    public int getTargetContainer() {
        if (mOTFragment != null) {
            return mOTFragment.getTargetContainer();
        }

        // Without an OTFragmentInterface fragment, the activity's own container is used.
        return R.id.activity_fragment_container;
    }

    public void handleIntent(Intent intent) {
        // Lets callers reuse the deep-link handling in onNewIntent.
        onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any throwable during setup, such as missing extras, a class that cannot be loaded or a
        // layout failure, finishes the activity instead of crashing it.
        try {

            int themeId = ReadingModeUtils.Companion.getInstance().getThemeResId();
            // The theme is set before super.onCreate so that the window and the views created
            // afterwards use it.
            this.setTheme(themeId);

            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            String fragment_class_name = extras.getString("fragmentClassName");

            mProductId = extras.getLong("ProductID", -1);

            Class<?> classObject = null;
            // If the class cannot be found, classObject stays null, but the reflective call below
            // then throws too, and the activity finishes.
            try {
                classObject = Class.forName(fragment_class_name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            isRelatedContent = extras.getBoolean("rc");
            mTitle = extras.getString("Title");
            if (null != mTitle) {
                this.setTitle(mTitle);
            }

            try {
                mFragment = (Fragment) Class.forName(fragment_class_name).newInstance();
            } catch (Throwable e) {
                finish();
            }

            if (mFragment != null) {
                // The fragment receives all launch extras, including the animation and container
                // keys that launch added.
                mFragment.setArguments(extras);

                if (mFragment instanceof OTFragmentInterface) {
                    mOTFragment = (OTFragmentInterface) mFragment;
                    // setContainer runs before push so that the fragment can reach this activity
                    // once its views are created.
                    mOTFragment.setContainer(this);
                }

                setTheme(ReadingModeUtils.Companion.getInstance().getThemeResId());
                setContentView(R.layout.activity_audio_tablet);
                mFragmentContainer = findViewById(R.id.activity_fragment_container);
                // push comes after setContentView because its transaction targets a container in
                // that layout.
                push(classObject, extras, mFragment);
                mRootView = findViewById(R.id.root);
                ViewCompat.setOnApplyWindowInsetsListener(mRootView, new MultiRoleAdapter(16));

                mToolbarContainer = (ToolBarContainer) this.findViewById(R.id.toolbar_container);
                mBlurredBackground = (ImageView) findViewById(R.id.blurred_background);
                // setupFooter uses mRootView, so it must run after that view is looked up.
                setupFooter();

                if (mProductId != -1) {
                    setBlurBackground();
                }

            } else {
                finish();
            }
        } catch (Throwable e) {
            finish();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fullscreen handling is applied again on every resume.
        DisplayMapping.Instance().handleFullscreenSetting(this);

    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOTFragment != null) {
            mOTFragment.configurationChanged(newConfig);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri uri = intent.getData();
        // Only "ot" links whose host names a plan-template download are handled; a first path
        // segment that is not a number is ignored.
        if (uri != null && uri.getScheme().equals("ot")) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 0) {
                // Only these two hosts lead to a download; other hosts are ignored.
                if (uri.getHost().equals("download-plan-template") ||
                        uri.getHost().equals("login-download-plan-template")) {
                    long templateId;
                    try {
                        templateId = Long.parseLong(segments.get(0));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    DownloadCompletionObserver.getInstance().requestDownload(templateId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops the shared stack's top entry, and pop finishes the activity when no entry of
        // this activity remains on top; the default behaviour runs only when the stack is empty.
        if (!stack.isEmpty()) {
            pop(stack.peekTop().getfragment());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mFragment != null) {
            // The inflater passed is null, so the fragment's menu creation must not use it.
            mFragment.onCreateOptionsMenu(menu, null);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare, and returning false when it is empty keeps the menu
        // from showing.
        menu.clear();

        if (mFragment != null) {
            mFragment.onPrepareOptionsMenu(menu);
        }
        return menu.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = false;
        // An item is only routed while the fragment is attached, because a detached fragment has a
        // null context.
        if (mFragment != null && mFragment.getContext() != null) {
            handled = mFragment.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        // Only references are cleared here; this activity's stack entries stay until they are
        // popped or purged.
        super.onDestroy();
        try {
            mFragment = null;
            mTitle = null;
            mOTFragment = null;
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A registered handler decides through its return value whether the volume key is
        // consumed; without a handler the default key handling applies.
        if (mVolumeHandler != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return mVolumeHandler.handleVolumeUp();
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        // Padding covers the union of system bars, navigation bars and display cutout.
        int insetTypes = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars()
                | WindowInsetsCompat.Type.displayCutout();

        Insets insets = windowInsets.getInsets(insetTypes);
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

        // Returning CONSUMED stops child views from receiving and applying the same insets again.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void setVolumeHandler(VolumeHandler mVolumeHandler) {
        this.mVolumeHandler = mVolumeHandler;
    }

    private void animateFragmentPop(FragmentData fragmentData) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The same pair of animations as at push time; for a removal, the exit animation plays on
        // the removed fragment.
        transaction.setCustomAnimations(fragmentData.getEnterAnimResId(),
                fragmentData.getExitAnimResId());
        transaction.remove(fragmentData.getfragment());
        transaction.commit();
    }

    private void hideFooterPopup(View view) {
        mFooterFragment.hidePopupCard();
    }

    private void setBlurBackground() {
        CompositeHandler product = AudioUtil.INSTANCE.GetAudioBook(mProductId);
        if (product != null) {
            BookCover coverImage = ((ProductModel)product).loadCoverImage(false);
            if (coverImage != null) {
                final byte[] data = coverImage.getImage().GetSourceData();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                bitmap = BlurUtils.getBlurredBitmap(this, bitmap, 24f);
                // The cover is blurred twice at radius 24, so the result is blurrier than a single
                // pass would give.
                bitmap = BlurUtils.getBlurredBitmap(this, bitmap, 24f);
                mBlurredBackground.setImageBitmap(bitmap);
            }
        }
    }

    private void setupFooter() {
        // The playback footer is only shown on tablets
        if (UIUtils.isPhone()) {
            return;
        }
        Bundle playbackFooterBundle = new Bundle();
        playbackFooterBundle.putLong("ProductID", this.mProductId);
        mFooterFragment = PlaybackFooterFragment.newInstance(playbackFooterBundle);
        // The footer gets the same product id as this activity, and -1 when none was given.
        getSupportFragmentManager().beginTransaction().add(R.id.bottom_buttons_container, mFooterFragment)
                .commit();

        mRootView.setOnClickListener(new ViewClickRouter(this, 10));
    }

}
