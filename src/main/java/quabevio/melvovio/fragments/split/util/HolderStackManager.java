/*
 * Keeps the fragments of one split-view container as a stack of FragmentData records and applies
 * each change through a FragmentManager transaction committed with state loss allowed. Most
 * changes follow one pattern: the top gets onHide, the stack is edited, then the new top is shown
 * and gets onShow. A second stack orders fragments by focus, and getFocused and peek read from it.
 * In the parallel holder a library fragment is hidden rather than removed on back, and
 * library_visable lets numberElements leave it out of the count. A push may instead reuse an
 * existing instance or go to an open popup.
 */
package quabevio.melvovio.fragments.split.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.HistoryFragment;
import quabevio.melvovio.fragments.ImageFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UniversalFocusManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class HolderStackManager implements OTFragmentContainerInterface {
    /**
     * Display order of the container, index 0 at the bottom and peekTop the visible entry; each
     * record holds the window id, class, arguments, fragment and the parent it was pushed from.
     */
    private final Stack<FragmentData> holderStack = new Stack<>("holderStack");
    FragmentManager fragmentManager;
    /**
     * Fragments in focus order, latest on top; peek(int) indexes this stack rather than
     * holderStack.
     */
    private final Stack<Fragment> stack_focused = new Stack<>("focusedStack");
    /**
     * A weak reference does not keep the fragment reachable by itself, so get() may return null.
     */
    private WeakReference<Fragment> focused_fragment = null;
    private final int containerID;
    private final int position;
    /**
     * Changed only for the parallel holder: set when a LibrarySplitFragment is pushed, cleared
     * when pop() hides it.
     */
    private boolean library_visable = false;
    Fragment lastTextEngine = null;

    public HolderStackManager(int containerID, int position, FragmentManager fragmentManager) {
        this.containerID = containerID;
        this.position = position;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void setVolumeHandler(VolumeHandler volumeHandler) {

    }

    @Override
    public void setFocused(Fragment focused) {
        FragmentTracker.getInstance().postCurrent(focused);
        // Removing before pushing moves a fragment that is focused again to the top instead of
        // stacking it twice.
        this.stack_focused.remove(focused);
        this.stack_focused.push(focused);
        this.focused_fragment = new WeakReference<>(focused);
        UniversalFocusManager.setFocused(focused);
    }

    @Override
    public void replace(Fragment source, Class<?> target, Bundle args) {
        // Acts only when removeFragment reports that source was held here; otherwise nothing
        // happens.
        if (holderStack.removeFragment(source)) {
            stack_focused.remove(source);
            _replace(source, target, args);
        }
    }

    @Override
    public int numberElements() {
        // In the parallel holder a hidden library stays on the stack and is not counted; e.g. size
        // 3 with library_visable false reports 2, and a single entry is always reported as 1.
        int result = holderStack.size();
        if (containerID == R.id.parrellel_holder_fragment_container && result > 1) {
            if (!library_visable) {
                result--;
            }
        }

        return result;
    }

    @Override
    public void popAll() {
        // Each pass goes through pop(Fragment), so a SearchFragment on top takes every
        // SearchFragment with it.
        FragmentData top = holderStack.peekTop();
        while (top != null) {
            pop(top.getfragment());
            top = holderStack.peekTop();
        }
    }

    @Override
    public void popAllInWin1() {
        // This container has one stack, so both window variants clear the whole of it.
        popAll();
    }

    @Override
    public void popAllInWin2() {
        popAll();
    }

    @Override
    public void popToRoot(Fragment source) {
        if (holderStack != null) {
            // Entries whose arguments hold popTree true are popped from the top down; when none
            // are, only source is popped.
            int count = _popToRoot(holderStack);
            if (count == 0) {
                pop(source);
            }
        } else {
            pop(source);
        }
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitToolBarContainer();
    }

    public void push(Fragment newFragment, Bundle args, Fragment parent) {
        // Bundle.getInt gives 0 when WindowID is missing; the fragment is added and committed
        // before its record joins the stack.
        int win_id = args.getInt("WindowID");
        newFragment.setArguments(args);
        ((OTFragmentInterface) newFragment).setContainer(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this.containerID, newFragment);
        transaction.commitAllowingStateLoss();

        if (newFragment instanceof WebTextEngineFragment) {
            lastTextEngine = newFragment;
        }

        FragmentData fds = new FragmentData(win_id, newFragment.getClass(), args, newFragment, parent);
        // Focus moves first; then the old top gets onHide, the record is pushed, and show makes
        // the new top visible and calls its onShow.
        setFocused(newFragment);
        hide(holderStack); // make sure we only hide if we have content.
        holderStack.push(fds);
        show(holderStack);
    }

    private FragmentData findFragment(Fragment source) {
        return findFragment(source, holderStack);
    }

    private FragmentData findFragment(Fragment source, Stack<FragmentData> stack) {
        // Searches from the top by instance identity and returns null when source is not held
        // here.
        for (int index = stack.size() - 1; index >= 0; index--) {
            FragmentData fd = stack.peek(index);
            if (source == fd.getfragment()) {
                return fd;
            }
        }
        return null;
    }

    @Override
    public void pop(Fragment source) {
        try {
            // Popping any SearchFragment removes every SearchFragment; other fragments go through
            // _pop alone. Any exception is logged through CrashlyticsDelegate and not rethrown.
            FragmentData searchfrag = findFragment(source);
            if (searchfrag != null && searchfrag.getclass() == SearchFragment.class) {
                removeAllOccurances(SearchFragment.class);
            } else {
                _pop(source);
            }
        } catch (Throwable offTop) {
            CrashlyticsDelegate.Companion.logException(offTop);
        }
    }

    @Override
    public void pop() {
        // Back in the parallel holder: a library on top first uses up its own back steps while
        // hasGoBacks is true; after that it is hidden, not removed, library_visable is cleared and
        // the bottom entry gets onShow.
        if (this.containerID == R.id.parrellel_holder_fragment_container) {
            FragmentData fd = holderStack.peekTop();
            if (fd != null) {
                Fragment top = fd.getfragment();

                boolean itsLibrary = top instanceof LibrarySplitFragment;
                if (itsLibrary) {
                    LibrarySplitFragment libFrag = (LibrarySplitFragment) top;
                    if (libFrag.hasGoBacks()) {
                        libFrag.onBackPressed();
                        return;
                    }
                }

                // The library record stays on holderStack, which is why numberElements discounts
                // it.
                if (itsLibrary) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(top);
                    transaction.commitAllowingStateLoss();
                    library_visable = false;
                    ((OTFragmentInterface) top).onHide();
                    ((OTFragmentInterface) holderStack.peek(0).getfragment()).onShow();
                    return;
                }
            }
        }

        // the fall back.
        FragmentData fd = holderStack.peekTop();
        if (fd != null) {
            Fragment source = fd.getfragment();
            if (source != null) {
                pop(source);
            }
        }
    }

    public void push(Class<?> topClass, Bundle args, Fragment source, boolean checkVisible) {
        int win_id = args.getInt("WindowID");
        Fragment newFragment = null;
        // With no source and the class already stacked: SearchFragment, ImageFragment and
        // HistoryFragment get a new instance; AnnotationEditFragment has all old instances removed
        // and then gets a new one; any other class reuses its lowest instance, pulled to the top
        // with its descendants.
        if (source == null && isClassInStack(topClass)) {
            if (topClass != SearchFragment.class && topClass != ImageFragment.class && topClass != HistoryFragment.class) {
                if (topClass != AnnotationEditFragment.class) {
                    newFragment = getFragmentForClassInStack(topClass);
                    ((OTFragmentInterface) newFragment).setContainer(this);
                    pullToTop(newFragment);
                    return;
                } else {
                    removeAllOccurances(topClass);
                }
            }
        }

        Fragment fragmentToPush = null;
        try {
            // Created through the no-argument constructor; if that throws, nothing is pushed.
            fragmentToPush = (Fragment) topClass.newInstance();
        } catch (Throwable e) {
        }
        if (fragmentToPush != null) {

            fragmentToPush.setArguments(args);
            ((OTFragmentInterface) fragmentToPush).setContainer(this);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this.containerID, fragmentToPush);

            transaction.commitAllowingStateLoss();

            if (fragmentToPush instanceof WebTextEngineFragment) {
                lastTextEngine = fragmentToPush;
            }

            // source becomes the parent, which pullToTop follows to move children along with this
            // fragment.
            FragmentData newHolderData = new FragmentData(win_id, topClass, args, fragmentToPush, source);
            setFocused(fragmentToPush);
            hide(holderStack); // make sure we only hide if we have content.
            holderStack.push(newHolderData);
            show(holderStack);
        }
    }

    @Override
    public Fragment peek(int idx) {
        // Negative indices return null without touching the focus stack.
        if (idx >= 0) {
            return stack_focused.peek(idx);
        } else {
            return null;
        }
    }

    @Override
    public Fragment getFocused() {
        return findFocusedFragment();
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public void push(Class<?> targetClass, Bundle args, Fragment parent) {
        // Set before the routing below, so it is set whichever branch ends up handling the push.
        if (containerID == R.id.parrellel_holder_fragment_container && targetClass == LibrarySplitFragment.class) {
            library_visable = true;
        }
        if (containerID == R.id.parrellel_holder_fragment_container) {
            FragmentData fd = holderStack.peekTop();
            if (fd != null) {
                Fragment top = fd.getfragment();
                // A library pushed while one is already on top is only brought back into view.
                if (targetClass == LibrarySplitFragment.class && top instanceof LibrarySplitFragment) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(top);
                    transaction.commitAllowingStateLoss();
                    ((OTFragmentInterface) top).onShow();
                    UXEventBus.getDefault().post(new WebTextEngineFragment.TextEngineFinishing(2));
                    return;
                }
                // Otherwise TextEngineFinishing(2) is posted on the main looper about 10 ms later,
                // while the push carries on now.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> UXEventBus.getDefault().post(new WebTextEngineFragment.TextEngineFinishing(2)), 10L);
            }
        }
        // Outside the resource guide and lookup holders, an open popup takes the new fragment.
        if (containerID != R.id.resourceguide_holder_fragment_container
                && containerID != R.id.lookup_holder_fragment_container) {
            // With no top stack, any open popup takes the push; with one, a push that has a parent
            // goes to the current popup when its target key is fragment_container or a popup is
            // already open.
            if (OTFragmentActivity.getTopStack() == null) {
                if (OTFragmentPopup.getStackSize() != 0) {
                    OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), targetClass, args);
                    return;
                }
            } else if (parent != null) {
                if (args.getInt(FragmentTargetContainers.TargetKey) == R.id.fragment_container) {
                    OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), targetClass, args);
                    return;
                }
                if (OTFragmentPopup.getStackSize() != 0) {
                    OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), targetClass, args);
                    return;
                }
            }
        }
        // Handled here, with parent recorded as the new entry's source.
        push(targetClass, args, parent, false);
    }

    public void removeAllOccurances(Class<?> topClass) {
        // Finds the lowest instance of the class and pops it until none is left; an absent class
        // does nothing.
        Fragment target = getFragmentForClassInStack(topClass);
        while (target != null) {
            _pop(target);
            target = getFragmentForClassInStack(topClass);
        }
    }

    private void _pop(Fragment source) {
        // hide and show act on whatever is on top, which need not be source: removing the top
        // notifies it and then shows the entry below, while removing a lower entry hides and
        // reshows the same top.
        stack_focused.remove(source);
        Stack<FragmentData> current_stack = holderStack;
        if (current_stack == null) {
            return;
        }
        hide(current_stack);
        current_stack.removeFragment(source);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(source);
        transaction.commitAllowingStateLoss();
        show(current_stack);
        refreshSplitBackButton();
    }

    private int _popToRoot(Stack<FragmentData> stack) {
        // Counts pops while the top's arguments hold popTree true; e.g. [root, A(popTree),
        // B(popTree)] gives 2 and leaves root on top.
        int count = 0;
        FragmentData fd = stack.peekTop();
        while (fd.getbundle().getBoolean("popTree")) {
            pop(fd.getfragment());
            fd = stack.peekTop();
            count++;
        }
        return count;
    }

    private void _replace(Fragment source, Class<?> target, Bundle args) {
        int win_id = args.getInt("WindowID");

        Fragment newFragment = null;
        try {
            newFragment = (Fragment) target.newInstance();
        } catch (Throwable e) {
        }
        if (newFragment != null) {
            newFragment.setArguments(args);
            ((OTFragmentInterface) newFragment).setContainer(this);
            // Removing source and adding the new fragment share one transaction; the new record
            // has no parent, and source leaves both stacks only after the new record is pushed.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(source);
            transaction.add(this.containerID, newFragment);

            transaction.commitAllowingStateLoss();
            FragmentData fds = new FragmentData(win_id, target, args, newFragment, null);
            setFocused(newFragment);
            hide(holderStack); // make sure we only hide if we have content.
            holderStack.push(fds);
            show(holderStack);
            stack_focused.remove(source);
            holderStack.removeFragment(source);
        }
    }

    private Fragment findFocusedFragment() {
        if (this.focused_fragment != null) {
            if (this.stack_focused != null) {
                // E.g. focus stack [A, B] with A focused: A is removed and B becomes the focused
                // fragment.
                if (this.stack_focused.peekTop() != this.focused_fragment.get()) {
                    // The focused fragment is no longer on top; move focus to the top of the stack.
                    this.stack_focused.remove(this.focused_fragment.get());
                    this.focused_fragment = new WeakReference<Fragment>(this.stack_focused.peekTop());
                }
            }
        }
        return this.focused_fragment != null ? this.focused_fragment.get() : null;
    }

    private Fragment getFragmentForClassInStack(final Class<?> findClass) {

        Fragment result = null;
        Stack<FragmentData> currentStack = holderStack;
        // Scans from index 0 and returns the first exact class match, so of two instances the
        // lower one is returned.
        for (int index = 0, end = currentStack.size(); index < end; index++) {
            FragmentData elm = currentStack.peek(index);
            if (findClass == elm.getclass()) {
                result = elm.getfragment();
                break;
            }
        }

        return result;
    }

    private void hide(Stack<FragmentData> s) {
        // Calls onHide on the top only; no hide transaction is committed here.
        FragmentData fd = s.peekTop();
        if (fd != null) {
            Fragment source = fd.getfragment();
            if (source != null) {
                ((OTFragmentInterface) source).onHide();
            }
        }
    }

    private void show(Stack<FragmentData> s) {
        FragmentData fd = s.peekTop();
        if (fd != null) {
            Fragment source = fd.getfragment();
            if (source != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(source);
                transaction.commitAllowingStateLoss();
                ((OTFragmentInterface) source).onShow();
            }
        }
    }

    private boolean isClassInStack(final Class<?> findClass) {
        Stack<FragmentData> stack = holderStack;
        // Compares classes exactly, so a subclass does not count as the class.
        for (int index = stack.size() - 1; index >= 0; index--) {
            FragmentData data = stack.peek(index);
            if (findClass == data.getclass()) {
                return true;
            }
        }
        return false;
    }

    private void pullToTop(Fragment source) {
        Stack<FragmentData> currentStack = holderStack;

        LinkedList<FragmentData> movedList = new LinkedList<>();
        for (int i = 0, end = currentStack.size(); i < end; i++) {
            // Match the Source
            FragmentData cfd = currentStack.peek(i);
            if (source == cfd.getfragment()) {
                // add it.
                movedList.add(cfd);
                // find its children.
                for (int j = i + 1; j < end; j++) {
                    // locate the fragment and add to list queue
                    FragmentData sub = currentStack.peek(j);
                    if (sub.getParent() == source) {
                        movedList.add(sub);
                        // Use this source for the next round.
                        source = sub.getfragment();
                    }
                }
                // match and rebuild for the top-bottom.
                Iterator<FragmentData> match = movedList.iterator();
                while (match.hasNext()) {
                    Fragment link = match.next().getfragment();
                    currentStack.removeFragment(link);
                }
                // Pushed in collection order, so the chain keeps its order and its last member
                // ends on top and focused.
                for (FragmentData fdData : movedList) {
                    setFocused(fdData.getfragment());
                    currentStack.push(fdData);
                }
                // Show the new top of the stack and hide everything below it.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                boolean onTop = false;
                // onTop becomes true only at the last index, so exactly one entry is shown and all
                // others get hide and onHide.
                for (int toTop = 0, toTopend = currentStack.size(); toTop < toTopend; toTop++) {
                    FragmentData hold = currentStack.peek(toTop);
                    if (toTop == currentStack.size() - 1) {
                        onTop = true;
                    }
                    Fragment fol = hold.getfragment();
                    if (onTop) {
                        transaction.show(fol);
                        ((OTFragmentInterface) fol).onShow();
                    } else {
                        transaction.hide(hold.getfragment());
                        ((OTFragmentInterface) fol).onHide();
                    }
                }
                transaction.commitAllowingStateLoss();
                break;
            }
        }
    }

    private void refreshSplitBackButton() {
        // Only an OTFragment on top has its back button refreshed.
        FragmentData curr = holderStack.peekTop();
        if (curr != null) {
            Fragment frag = curr.getfragment();
            if (frag instanceof OTFragment) {
                ((OTFragment) frag).refreshBackButton();
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public int getContainerID() {
        return containerID;
    }

    public Fragment getTextEngineFragment() {
        // Null until a WebTextEngineFragment is pushed.
        return lastTextEngine;
    }

    public boolean isLibraryVisable() {
        return library_visable;
    }

}
