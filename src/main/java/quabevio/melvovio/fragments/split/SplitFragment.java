/*
 * Shows the split window as a four-page pager with swiping disabled, each page being a holder
 * fragment created lazily and cached by SplitPagerAdapter. Selecting a page posts
 * SplitTabSelectedEvent and calls setup on the current holder, and a HolderReadyEvent from any
 * holder also leads to setupCurrentTab. Back presses go to the current holder's stack, and
 * LowMemory notifications tear down every holder except the current one. The bottom-bar controller
 * singleton gets the pager and saves and restores the tab across pause and resume, while
 * SplitBackStackManager is kept pointing at the live instance.
 */
package quabevio.melvovio.fragments.split;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.split.util.SplitBackStackManager;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowBottomBarController;
import quabevio.melvovio.store.web.nxtNoSwipePager;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.views.util.ContentManager;

import core.otFoundation.application.otNotificationCenter;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.ComparableObject;
import unnamed.Book;
import unnamed.LibraryProduct;
import unnamed.TabCategory;

public class SplitFragment extends OTFragment {

    SplitPagerAdapter mPagerAdapter;
    nxtNoSwipePager mViewPager;
    private int mCurrentPosition = 0;
    private LowMemoryListener mLowMemoryListener;

    @Override
    @Subscribe
    public void onEvent(ReadingModeEvent event){
        // A reading-mode change replaces this fragment with a new instance for window 2. The
        // split back stack manager's reference is then updated so it no longer points at the removed fragment.
        SplitFragment splitFragment = SplitFragment.newInstance(2);

        //Re-setup SplitFragment
        QuabeVioMainActivity mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        ContentManager contentManager = ContentManager.Instance();

        contentManager.getSupportFragmentManager();
        // The remove and add share one transaction, so the old and new instances are swapped in a
        // single commit.
        contentManager.BeginTransaction();
        contentManager.remove(this);
        contentManager.add(R.id.split_window_fragment_container, splitFragment);

        contentManager.commit();

        SplitBackStackManager.setSplitFragment(splitFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate, before the view exists, so events can arrive while mViewPager is
        // still null; setupCurrentTab guards against that.
        UXEventBus.getDefault().register(this);
        // The listener registers itself on construction and must be closed in onDestroy.
        mLowMemoryListener = new LowMemoryListener();
    }

    @Subscribe
    public void onEvent(SelectSplitTabEvent evt) {
        SplitWindowBottomBarController.INSTANCE.setTabByEnum(evt.getTab(), evt.getSource(), true);
    }

    @Subscribe
    public void onEvent(HolderReadyEvent evt) {
        // Whichever holder became ready, setup goes to the current tab's holder, which checks the
        // event's fragment itself.
        setupCurrentTab(evt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nux_fragment_split, container, false);

        mViewPager = mRootView.findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags its fragments using the pager's id, so a generated id keeps
        // those tags distinct from another instance's pager.
        mViewPager.setId(View.generateViewId());

        mPagerAdapter = new SplitPagerAdapter(getChildFragmentManager(), mTextEngineId);
        mViewPager.setAdapter(mPagerAdapter);
        // With four pages, a limit of 4 keeps every visited page alive, so their holders stay in
        // the adapter cache.
        mViewPager.setOffscreenPageLimit(4);

        SplitWindowBottomBarController.INSTANCE.setViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SplitTabSelectedEvent evt = new SplitTabSelectedEvent(position, false);
                mCurrentPosition = position;
                UXEventBus.getDefault().post(evt);
                // Passing null makes the holder accept the setup as a tab-selection request rather
                // than a ready event.
                setupCurrentTab(null);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UXEventBus.getDefault().unregister(this);
        mLowMemoryListener.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        SplitWindowBottomBarController.INSTANCE.saveCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        SplitWindowBottomBarController.INSTANCE.reloadCurrentTab();
        // Re-registering on resume keeps SplitBackStackManager on this instance after a
        // replacement or a return to the screen.
        SplitBackStackManager.setSplitFragment(this);
    }

    public static SplitFragment newInstance(int windowID) {
        SplitFragment fragment = new SplitFragment();
        Bundle args = new Bundle();
        args.putInt("WindowID", windowID);
        args.putInt(FragmentTargetContainers.TargetKey,
                FragmentTargetContainers.getContainerFromWindowID(windowID));
        fragment.setArguments(args);
        return fragment;
    }

    public int getCurrentTabPosition() {
        return mCurrentPosition;
    }

    @Override
    public void reset(){
    }

    public TabCategory getCategory(){
        return null;
    }

    /**
     * Tears down every cached holder except the current page; null slots fail the instanceof check
     * and are skipped.
     */
    private void releaseUnfocusedFragments(){
        int curItem = mViewPager.getCurrentItem();
        for(int i = 0; i < mPagerAdapter.getCount(); i++) {
            if(i == curItem) continue;
            Fragment frag = mPagerAdapter.getCachedItem(i);
            if(frag instanceof HolderInterface) {
                ((HolderInterface) frag).tearDown();
            }
        }
    }

    /**
     * Uses getCachedItem, so it never creates a holder; a page not yet built simply gets no setup.
     */
    private void setupCurrentTab(HolderReadyEvent evt) {
        if (mViewPager != null && mPagerAdapter != null) {
            int currentItem = mViewPager.getCurrentItem();
            Fragment frag = mPagerAdapter.getCachedItem(currentItem);

            if (frag instanceof HolderInterface) {
                ((HolderInterface) frag).setup(evt);
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Bridges the core notification center to this fragment: LowMemory work is done on the UI
     * thread, and every notification is still forwarded to the superclass handler.
     */
    public class LowMemoryListener extends ComparableObject {
        public LowMemoryListener() {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "LowMemory");
        }

        @Override
        public void HandleNotification(ComparableObject Sender, String Notification, ComparableObject Arg) {
            if (SplitFragment.this.getActivity() == null) return;

            getActivity().runOnUiThread(() -> {
                if (Notification.compareTo("LowMemory") == 0) {
                    releaseUnfocusedFragments();
                }
                super.HandleNotification(Sender, Notification, Arg);
            });
        }

        public void close() {
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LowMemory");
        }
    }

    /**
     * Posted on UXEventBus by a holder after its first layout pass; the fragment field lets
     * receivers tell which holder sent it.
     */
    public static class HolderReadyEvent {

        private final Fragment fragment;

        public HolderReadyEvent(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * True only when the current holder shows a WebTextEngineFragment whose document content has
     * verse data; any missing link in that chain returns false.
     */
    public boolean textEngineVisible() {
        if (mPagerAdapter == null) return false;

        Fragment frag = mPagerAdapter.getItem(mCurrentPosition);

        if (frag instanceof HolderInterface) {
            HolderInterface holder = (HolderInterface) frag;

            HolderStackManager stackManager = holder.getStackManager();
            if (stackManager == null) return false;

            // Parallel Fragment Check

            if (frag instanceof ParallelHolder) {
                // In the parallel holder the text engine is looked up directly instead of via
                // focus, and a visible library means no text is shown.
                if (stackManager.isLibraryVisable()) return false;
                Fragment textEngineFragment = stackManager.getTextEngineFragment();
                if (textEngineFragment == null) return false;
                if (textEngineFragment instanceof WebTextEngineFragment) {
                    LibraryProduct document = ((WebTextEngineFragment) textEngineFragment).mDocument;
                    if (document == null) return false;
                    Book bible = document.getContent();
                    if (bible == null) return false;
                    return bible.HasVerseData();
                }
            } else {
                // Single Pane Text Engine Fragment Check

                Fragment textEngineFragment = stackManager.getFocused();

                if (textEngineFragment instanceof WebTextEngineFragment) {
                    LibraryProduct document = ((WebTextEngineFragment) textEngineFragment).mDocument;

                    if (document == null) return false;
                    Book bible = document.getContent();
                    if (bible == null) return false;
                    return bible.HasVerseData();
                }
            }

        }
        return false;
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    public boolean checkAndBackPressed() {
        boolean backHandled = false;

        // Any focused fragment reached here must implement OTFragmentInterface, or the cast below
        // throws.
        Fragment frag = mPagerAdapter.getCachedItem(mCurrentPosition);

        if (frag instanceof HolderInterface) {
            HolderInterface holder = (HolderInterface) frag;

            HolderStackManager stackManager = holder.getStackManager();
            if (stackManager == null) return false;

            Fragment focusedFrag = stackManager.getFocused();
            if (focusedFrag == null) return false;

            OTFragmentInterface otfrag = (OTFragmentInterface) focusedFrag;

            // For ParallelHolder, a stack deeper than one is popped here, and that pop alone
            // handles the back press.
            if (holder instanceof ParallelHolder) {
                // The parallel holder pops its own stack, so the focused fragment's onBackPressed
                // is not called; for example, a two-entry stack becomes one and true is returned.
                if (stackManager.numberElements() > 1) {
                    stackManager.pop();
                    return true;
                }
            }

            // A one-entry stack is not popped; false lets the caller handle the back press.
            if (stackManager.numberElements() > 1) {
                otfrag.onBackPressed();
                backHandled = true;
            }
        }
        return backHandled;
    }

    public SplitPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    /**
     * Keeps its own array of created holders, so getCachedItem can return them without creating
     * any; getCount stays at 4 to match that array.
     */
    public class SplitPagerAdapter extends FragmentPagerAdapter {

        int size = 4;
        private final Fragment[] array = new Fragment[4];
        private final int windowId;

        public SplitPagerAdapter(FragmentManager fragmentManager, int windowId) {
            super(fragmentManager);
            this.windowId = windowId;
        }

        // Return fragments, and also create them if necessary
        @NotNull
        @Override
        public Fragment getItem(int i) {

            Bundle args = new Bundle();

            args.putInt("WindowID", windowId);
            args.putInt(FragmentTargetContainers.TargetKey,
                    getTargetContainer());
            // A cached holder is reused; positions 0 to 2 map to fixed holders and any other index
            // gets a LookUpHolder.
            Fragment fragment = array[i];
            if (fragment == null) {
                switch (i) {
                    case 0:
                        fragment = ResourceGuideHolder.newInstance();
                        break;
                    case 1:
                        fragment = ParallelHolder.newInstance();
                        break;
                    case 2:
                        fragment = NotesHolder.newInstance();
                        break;
                    default:
                        fragment = LookUpHolder.newInstance();
                        break;
                }
            }

            // Storing the result is what later makes getCachedItem return non-null for this page.
            array[i] = fragment;
            return fragment;
        }

        // Never creates a fragment; only returns the Fragment from cache (or null, if it wasn't cached).
        public Fragment getCachedItem(int position) {
            return array[position];
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0–3 get "???".
            switch (position) {
                case 0:
                    return "T0";
                case 1:
                    return "T1";
                case 2:
                    return "T2";
                case 3:
                    return "T3";
                default:
                    return "???";

            }
        }
    }
}
