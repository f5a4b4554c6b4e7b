/*
 * Keeps two window stacks of fragment records plus a focus stack, and shows, hides, focuses and
 * removes fragments through the support fragment manager as entries come and go. The
 * three-argument push first routes to the popup when one is open, then the four-argument push
 * picks a window, reuses an existing class or creates the fragment, and records it. Each pop path
 * ends in _pop, which hides the old top, removes the fragment, shows the new top and falls back to
 * a window's base engine when that window empties. setFocused and findFocusedFragment keep the
 * focus stack and the weak focus reference in step, and back presses go to whichever fragment they
 * name. One shared instance comes from Instance().
 */
package quabevio.melvovio.util;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.views.util.ContentManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import unnamed.LibraryProduct;

public class FragmentStackManager implements OTFragmentContainerInterface {

	/**
	 * Records of fragments shown in window 1; the code treats index size-1 as the top and index 0
	 * as the bottom.
	 */
	private final Stack<FragmentData> stack_win1 = new Stack<FragmentData>("stack_win1");
	/**
	 * Records of fragments shown in window 2, ordered the same way as stack_win1.
	 */
	private final Stack<FragmentData> stack_win2 = new Stack<FragmentData>("stack_win2");
	/**
	 * Fragments in focus order, the most recently focused on top; setFocused moves a fragment here
	 * and the pop paths take it out.
	 */
	private final Stack<Fragment> stack_focused = new Stack<Fragment>("stack_focused");
	
	/**
	 * Last focused fragment, held weakly; null until first set, and findFocusedFragment compares
	 * it with the top of stack_focused.
	 */
	private WeakReference<Fragment> focused_fragment = null;
	
	/**
	 * Base engine of window 1, given onShow when window 1 empties and returned by peekTop(1) when
	 * that stack is empty.
	 */
	private Fragment text_engine_one = null;
	private Fragment text_engine_two = null;
	/**
	 * Base of window 2, given onShow when window 2 empties and returned by peekTop(2) when that
	 * stack is empty.
	 */
	private Fragment split = null;

	boolean mIgnoreCore = false;
	boolean mIsDirty = false;
	private LibraryProduct mSplitStartDocument = null;
	
	private static FragmentStackManager singletonObject;
	// The private constructor
    private FragmentStackManager() {
    }
    /**
     * Accessor function for the static instance of this class
     * @return the static instance of this class
     */
    public synchronized static FragmentStackManager Instance() {
        // Lazily created on the first call; synchronized so two threads cannot each create an
        // instance.
        if (singletonObject == null) {
            singletonObject = new FragmentStackManager();
        }
 
        return singletonObject;
    }

    public void push(Class fragmentclass, Bundle fragmentbundle, Fragment fragmentparent) {
		// With no top stack in the activity, an open popup takes the new fragment instead of a
		// window.
		if (OTFragmentActivity.getTopStack() == null) {
			if (OTFragmentPopup.getStackSize() != 0)
			{
				OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), fragmentclass, fragmentbundle);
				return;
			}
		}
    	else if (fragmentparent != null) {
			int target = 0;
			// Bundle.getInt gives 0 for a missing key, so the bundle must be non-null here but may
			// omit the target.
			target = fragmentbundle.getInt(FragmentTargetContainers.TargetKey);
			if (target == R.id.fragment_container) {
				OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), fragmentclass, fragmentbundle);
				return;
			}

			if (OTFragmentPopup.getStackSize() != 0)
			{
				OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), fragmentclass, fragmentbundle);
				return;
			}
		}

		// allow_dups is false, so a parentless push of a class already in the window brings that
		// entry forward instead of creating another.
		push(fragmentclass, fragmentbundle, fragmentparent, false);
    }

	/**
	 * True when window 2 is empty or its top entry is a WebTextEngineFragment.
	 */
	public boolean teOnTop() {
		FragmentData data;
		data = stack_win2.peekTop();
		if (data == null) {
			return true;
		}
		if (data.getfragment() instanceof WebTextEngineFragment) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * _pop does the work; a fragment in neither window is only dropped from the focus stack.
     */
    public void pop(Fragment fragmentparent) {
    	findFragment(fragmentparent);
    	_pop(fragmentparent);
	}
    
    /**
     * Only id 1 clears anything, and only window 1; any other id does nothing.
     */
    public void popAll(long id) {
    	if (id == 1L)
    	{
    		popAllInWin1();
    	}
    }

	@Override
	public void popAll() {
		popAllInWin1();
		popAllInWin2();
	}
    
	/**
	 * Searches window 1 only, popping the lowest-index match each pass until none is left, so
	 * nested duplicates all go.
	 */
	public void removeAllOccurances(Class request_fragmentclass) {
		Fragment id = null;
		id = getFragmentForClassInStack(request_fragmentclass, 1);
		while (id != null)
		{
			_pop(id);
			id = getFragmentForClassInStack(request_fragmentclass, 1);
		}
	}
    
    public void replace(Fragment fragmentparent, Class fragmentclass, Bundle fragmentbundle) {
	    	
		// The record and the focus entry are dropped before _replace so the removed fragment is
		// never shown or focused again; a fragment in neither window is left untouched.
		if (stack_win1.removeFragment(fragmentparent)) {
			stack_focused.remove(fragmentparent);
			_replace(fragmentparent, fragmentclass, fragmentbundle);
    	}
		else if (stack_win2.removeFragment(fragmentparent)) {
			stack_focused.remove(fragmentparent);
			_replace(fragmentparent, fragmentclass, fragmentbundle);
    	}
    }

  	/**
  	 * Scans from the top down and compares classes by identity, so a subclass does not match.
  	 */
  	private boolean isClassInStack(Class fragmentclass, Stack<FragmentData> stack) {
  		FragmentData data = null;
  		int i = stack.size() - 1;
  		for (; i >= 0; i--) {
  			data = stack.peek(i);
  			if (fragmentclass == data.getclass()) {
  				return true;
  			}
  		}
  		return false;
  	}

  	private boolean isInStack(Fragment fragmentparent, Stack<FragmentData> stack) {
  		int i = stack.size() - 1;
  		FragmentData data = null;
  		for(; i>=0; i--) {
  			data = stack.peek(i);
  			if (fragmentparent == data.getfragment()) {
  				return true;
  			}
  		}
  		return false;
  	}

   	/**
   	 * Window 1 is checked first, so a fragment found in both stacks reports window 1.
   	 */
   	private Stack<FragmentData> getStackForFragment(Fragment fragmentparent) {
   		if (isInStack(fragmentparent, stack_win1))
   		{
   			return stack_win1;
   		}
   		else if (isInStack(fragmentparent, stack_win2))
   		{
   			return stack_win2;
   		}

   		return null;
  	}

  	private FragmentData findFragment(Fragment fragmentparent) {
   		Stack<FragmentData> st = null;
    	FragmentData data = null;
    	if (isInStack(fragmentparent, stack_win1)) {
    		st = stack_win1;
    	}
    	else if (isInStack(fragmentparent, stack_win2)) {
    		st = stack_win2;
    	}
    	if (st != null) {
    		data = findFragment(fragmentparent, st);
    	}
    	return data;
    }

  	private FragmentData findFragment(Fragment fragmentparent, Stack<FragmentData> stack) {
  		FragmentData data = null;
  		int i = stack.size() - 1;
  		for(; i>=0; i--) {
  			data = stack.peek(i);
  			if (fragmentparent == data.getfragment()) {
  				return data;
  			}
  		}
  		return null;
  	}

  	private boolean isClassInStack(Class fragmentclass, int windowid) {
  		if (windowid == 1)
  		{
   			return isClassInStack(fragmentclass, stack_win1);
  		}
  		else // 2
  		{
   			return isClassInStack(fragmentclass, stack_win2);
  		}
  	}

   	/**
   	 * Unlike isClassInStack this scans from index 0 up, so it returns the lowest matching entry;
   	 * any windowid other than 1 means window 2.
   	 */
   	private Fragment getFragmentForClassInStack(Class fragmentclass, int windowid) {
  		Stack<FragmentData> stack = null;
   		FragmentData data = null;
   		
  		if (windowid == 1)
  		{
  			stack = stack_win1;
  		}
  		else // 2
  		{
   			stack = stack_win2;
  		}
  		
  		int i = 0;
  		int stacksize = stack.size();
  		while (i < stacksize) {
  			data = stack.peek(i);
  			if (fragmentclass == data.getclass()) {
  				return data.getfragment();
  			}
  			i++;
  		}

   		return null;
  	}

    /**
     * Moves a fragment and its chain of descendants to the top of its window. Each later entry
     * whose parent is the current chain link joins and becomes the next link. For [A, B(parent A),
     * C(parent B), D(parent A)], pulling A collects A, B, C; D is skipped because the link has
     * already moved on to B, leaving [D, A, B, C] with C focused.
     */
    private void pullToTop(Fragment fragmentparent) {
		FragmentData data = null;
		LinkedList<FragmentData> tempstack = new LinkedList<FragmentData>();
		Stack<FragmentData> stack = getStackForFragment(fragmentparent);
	
		int size = stack.size();
		int i = 0;
		for(; i<size; i++) {
			data = stack.peek(i);
			if (fragmentparent == data.getfragment()) {
				tempstack.add(data);
				for(int j=i+1; j<size; j++) {
					data = stack.peek(j);
					if (data.getParent() == fragmentparent) {
						tempstack.add(data);
						fragmentparent = data.getfragment();
					}
				}
				break;
			}
		}

		// the fragment is not in its stack: nothing to move
		if (tempstack.isEmpty()) {
			return;
		}
	
		for(FragmentData datarecord : tempstack) {
			stack.removeFragment(datarecord.getfragment());
		}
	
		// Re-pushed in collected order and each focused in turn, so the deepest descendant ends on
		// top and focused.
		for(FragmentData datarecord : tempstack) {
   			setFocused(datarecord.getfragment());
   			stack.push(datarecord);
		}
	
		FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();
	
		size = stack.size();
		boolean dosetFocus = false;
		// Every entry below the new top is hidden with onHide and only the top is shown, so the
		// view state matches the reordered stack.
		for(i=0; i<size; i++) {
			data = stack.peek(i);
			if (i == size - 1) { dosetFocus = true; }
			if (dosetFocus == true) {
				ft.show(data.getfragment());
				((OTFragmentInterface) data.getfragment()).onShow();
			}
			else {
				OTFragmentInterface tofree = (OTFragmentInterface) data.getfragment();
				ft.hide(data.getfragment());
				tofree.onHide();
			}
		}
	
		ft.commitAllowingStateLoss();
	}

    /**
     * Only calls onHide on the top entry; the fragment's view is not hidden through a transaction.
     */
    private void hide(Stack<FragmentData> stack) {
    	FragmentData data = stack.peekTop();
    	if (data != null) {
    		Fragment toshow = data.getfragment();
    		if (toshow != null) {
		    	((OTFragmentInterface) toshow).onHide();
    		}
    	}
    }

    /**
     * Shows the top entry's view in its own transaction, then calls onShow; an empty stack does
     * nothing.
     */
    private void show(Stack<FragmentData> stack) {
    	FragmentData data = stack.peekTop();
    	if (data != null) {
    		Fragment toshow = data.getfragment();
    		if (toshow != null) {
    			FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();
    			ft.show(toshow);
    			ft.commitAllowingStateLoss();
    			((OTFragmentInterface) toshow).onShow();
    		}
    	}
	}

    private Fragment findFocusedFragment() {
		// When focus was never set, start from the top of the focus stack.
		if (focused_fragment == null) {
			focused_fragment = new WeakReference<Fragment>(stack_focused.peekTop());
		}
		if (stack_focused.peekTop() != focused_fragment.get()) {
			// focus is out of sync: drop the stale entry and fall back to the top of the focus stack
			Fragment toremove = focused_fragment.get();
			stack_focused.remove(toremove);
			focused_fragment = new WeakReference(stack_focused.peekTop());
		}
    	// Null when the focus stack is empty or the referenced fragment has been collected.
    	return focused_fragment.get();
    }

    /**
     * The order matters: hide the current top, remove the fragment, then show whatever is now on
     * top. When the window empties, its base engine (text_engine_one or split) gets onShow; window
     * 1 would throw if text_engine_one is null, and a null split is skipped.
     */
    private void _pop(Fragment fragmentparent) {
    	// Leaving focus first keeps findFocusedFragment from handing back a fragment that is being
    	// removed.
    	stack_focused.remove(fragmentparent);
    	Stack<FragmentData> stack = getStackForFragment(fragmentparent);
    	if (stack != null) {
        	hide(stack);
			stack.removeFragment(fragmentparent);
			
			FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();
			ft.remove(fragmentparent);
			ft.commit();

			show(stack);

			if (stack == stack_win1) {
				if (stack_win1.isEmpty()) {
					OTFragmentInterface tempmodule = (OTFragmentInterface) text_engine_one;
					tempmodule.onShow();
				}
			} else if (stack == stack_win2) {
				if (stack_win2.isEmpty() && split != null) {
					((OTFragmentInterface) split).onShow();
				}
			}
    	}
	}
    
    /**
     * Returns how many entries were popped. Each pop removes the current top, so the next peekTop
     * reads the entry below. Example: if the top two bundles have popTree true and the third does
     * not, it pops 2 and returns 2.
     */
    private int _popToRoot(Stack<FragmentData> stack) {
		FragmentData data = stack.peekTop();
		int count = 0;
		// Pops while the top entry's bundle has popTree set, and stops once the stack is empty.
		while (data != null && data.getbundle().getBoolean("popTree") == true)
		{
			pop(data.getfragment());
			count++;
			data = stack.peekTop();
		}
		return count;
	}

    /**
     * replace has already taken the fragment off its window stack; its view goes and the new
     * class is pushed in the window the bundle names.
     */
    private void _replace(Fragment fragmentreplace, Class fragmentclass, Bundle fragmentbundle) {
		FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();
		ft.remove(fragmentreplace);
		ft.commit();
		push(fragmentclass, fragmentbundle, null, true);
	}

	/**
	 * A fragment in neither window gives count 0, and the fallback pop then only removes it from
	 * the focus stack.
	 */
	public void popToRoot(Fragment fragmentparent) {
    	Stack<FragmentData> stack = getStackForFragment(fragmentparent);
    	int count = 0;
    	if (stack != null)
    	{
    		count = _popToRoot(stack);
    	}
    	
    	// nothing was popped, so pop the fragment itself
    	if (count == 0)
    	{
    		pop(fragmentparent);
    	}
    }
    
    /**
     * Prints the three stacks and the focus reference between two copies of msg.
     */
    private void debug_dump_stacks(String msg) {
    	System.out.println(msg);
   		System.out.println(stack_win1.toString());
   		System.out.println(stack_win2.toString());
   		System.out.println(stack_focused.toString());
   		if (focused_fragment != null) {
   			System.out.println("focused_fragment -->" + focused_fragment.toString());
   		}
    	System.out.println(msg);
    }

    /**
     * The window is the parent's when the parent is in one, else the bundle's "WindowID". Without
     * a parent and allow_dups, a class already in that window is pulled to the top with its
     * children instead of being created again. The new fragment is added to the window's
     * container, the old top gets onHide and the new one is shown and focused.
     */
    public void push(Class fragmentclass, Bundle fragmentbundle, Fragment fragmentparent, boolean allow_dups) {
    	// A missing WindowID reads as 0, which is not 1, so the fragment goes to window 2 unless
    	// its parent says otherwise.
    	int windowid = fragmentbundle.getInt("WindowID");
    	Stack<FragmentData> stack = getStackForFragment(fragmentparent);
    	if (stack == null) {
    		stack = windowid == 1 ? stack_win1 : stack_win2;
    	}
    	// Re-derived from the chosen stack, so a parent in window 2 overrides a bundle saying 1
    	// and the container matches the stack.
    	windowid = stack == stack_win1 ? 1 : 2;

    	if (fragmentparent == null)
    	{
    		if (!allow_dups && isClassInStack(fragmentclass, windowid)) {
    			pullToTop(getFragmentForClassInStack(fragmentclass, windowid));
    			return;
    		}
    	}

    	Fragment fragment = null;
    	try {
    		// Needs a public no-argument constructor; any failure leaves fragment null, so nothing
    		// is added or pushed.
    		fragment = (Fragment) fragmentclass.newInstance();
    	} catch (Throwable e) {
    	}
    	if (fragment != null) {
    		fragment.setArguments(fragmentbundle);
    		((OTFragmentInterface) fragment).setContainer(this);
    		FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();
    		ft.add(FragmentTargetContainers.getContainerFromWindowID(windowid), fragment);
    		ft.commit();

    		// The old top gets onHide before the new record is pushed, and show then targets the
    		// new top.
    		setFocused(fragment);
    		hide(stack);
    		stack.push(new FragmentData(windowid, fragmentclass, fragmentbundle, fragment, fragmentparent));
    		show(stack);
    	}
    }

    /*
     * When the back button was pressed...
     */
    public boolean onBackPressed() {
      	// Base engines are not in the window stacks, so with both windows empty the press is not
      	// handled here and false is returned.
      	if (!stack_win1.isEmpty() || !stack_win2.isEmpty()) {
    		Fragment f = findFocusedFragment();
    		if (f != null) {
    	       	((OTFragmentInterface) f).onBackPressed();
    			return true;
    		}
      	}
       	return false;
    }
	
	@Override
	public void setFocused(Fragment fragmentparent) {
		// Removing before pushing keeps one entry per fragment, placed on top.
		FragmentTracker.getInstance().postCurrent(fragmentparent);
		stack_focused.remove(fragmentparent);
		stack_focused.push(fragmentparent);
		focused_fragment = new WeakReference<Fragment>(fragmentparent);
	}
	
	/**
	 * Falls back to the window's base engine when its stack is empty; an id other than 1 or 2
	 * gives null.
	 */
	public Fragment peekTop(int windowid) {
		Fragment thefragment = null;
		if (windowid == 1) {
			if (stack_win1.peekTop() != null) {
				thefragment = stack_win1.peekTop().getfragment();
			}
		}
		if (windowid == 2) {
			if (stack_win2.peekTop() != null) {
				thefragment = stack_win2.peekTop().getfragment();
			}
		}

		if (thefragment == null && windowid == 1) {
			thefragment = text_engine_one;
		}
		
		if (thefragment == null && windowid == 2) {
			thefragment = split;
		}
		return thefragment;
	}

	public Fragment getTopFragmentInSplit() {
		// An empty window 2 gives null from peekTop, and the resulting exception is caught so null
		// is returned.
		try {
			return stack_win2.peekTop().getfragment();
		} catch (Throwable e) {
			return null;
		}
	}

	public boolean isClassOnTopInSplit(Class fragmentclass) {
		return ((stack_win2.peekTop() != null) &&
				(stack_win2.peekTop().getclass() == fragmentclass));
	}



	@Override
	public ToolBarContainer getToolBarContainter() {
		// Hands out the main activity's split toolbar container.
		return ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitToolBarContainer();
	}
	
	@Override
	public Fragment peek(int position) {
		return null;
	}
	
	@Override
	public Fragment getFocused() {
		return findFocusedFragment();
	}
	
	@Override
	public int numberElements() {
		// Counts window 2 entries only.
		return stack_win2.size();
	}
	
	public Fragment getTextEngine1Fragment()
	{
		return text_engine_one;
	}
	
	public Fragment getTextEngine2Fragment()
	{
		return text_engine_two;
	}
	
	@Override
	public void setVolumeHandler(VolumeHandler volumeHandler) {
		// FragmentStackManager does not need/use the volume handler
	}
	
	@Override
	public void popAllInWin1() {
		// Each pop removes the current top, so the loop reads the next top until the stack is
		// empty.
		FragmentData data = stack_win1.peekTop();
		while(data != null) {
			pop(data.getfragment());
			data = stack_win1.peekTop();
		}
	}

	@Override
	public void popAllInWin2() {
		FragmentData data = stack_win2.peekTop();
		while(data != null) {
			pop(data.getfragment());
			data = stack_win2.peekTop();
		}
	}

	@Override
	public void pop() {
	}
	
	public void setSplitStartDocument(LibraryProduct startdocument) {
		mSplitStartDocument = startdocument;
	}
	
	public LibraryProduct getSplitStartDocument() {
		return mSplitStartDocument;
	}
	
	public int getOffsetToolbarHeight(long windowid, WebTextEngineFragment fragment) {
		return 0;
	}
	
	/**
	 * True when window 2 is empty or its top is this very engine instance; another engine or any
	 * other fragment gives false.
	 */
	public boolean teOnTop(WebTextEngineFragment fragment) {
		FragmentData data;
		data = stack_win2.peekTop();
		if (data == null) {
			return true;
		}
		
		if (data.getfragment() instanceof WebTextEngineFragment) {
			WebTextEngineFragment te = (WebTextEngineFragment) data.getfragment();
			if (te == fragment) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Clears window 1 records and all focus history without touching the fragments' views; te1
	 * must be a non-null OTFragment or the cast throws.
	 */
	public void setTextEngineFragments(Fragment te1, Fragment te2) {
		stack_win1.purge();
		stack_focused.purge();
		text_engine_one = te1;
		((OTFragment) text_engine_one).setContainer(this);
	}

	@Override
	public View getAnchor() {
		return null;
	}

	/**
	 * Only engine 1 is known here; the cast requires text_engine_one to be a WebTextEngineFragment
	 * or null.
	 */
	public WebTextEngineFragment getTextEngineFragment(int engine) {
		if (engine == 1)
			return (WebTextEngineFragment)text_engine_one;
		else
			return null;
	}

	public void setTextEngine2Fragment(Fragment fragment) {
		text_engine_two = fragment;
	}

	public Fragment getFragment(int engine) {
		if (engine == 1)
			return text_engine_one;
		else
			return null;
	}
	
	public boolean getTextEngineVisablity(int windowID) {
		return true;
	}
}
