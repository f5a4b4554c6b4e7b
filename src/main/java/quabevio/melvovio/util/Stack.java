package quabevio.melvovio.util;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * A named last-in first-out list used for the fragment and activity stacks. Positions given to
 * peek count from the bottom (0 is the oldest entry); peekTop and pop give null when empty.
 */
public class Stack<T>
{
	private final String mName;
	private final ArrayList<T> mItems = new ArrayList<>();

	public Stack( String name )
	{
		mName = name;
	}

	public void push( T item )
	{
		mItems.add(item);
	}

	/** Removes and returns the top entry, or null when the stack is empty. */
	public T pop()
	{
		if (mItems.isEmpty())
			return null;
		return mItems.remove(mItems.size() - 1);
	}

	/** The top entry, or null when the stack is empty. */
	public T peekTop()
	{
		if (mItems.isEmpty())
			return null;
		return mItems.get(mItems.size() - 1);
	}

	/** The entry at the given position counted from the bottom. */
	public T peek( int index )
	{
		return mItems.get(index);
	}

	public int size()
	{
		return mItems.size();
	}

	public boolean isEmpty()
	{
		return mItems.isEmpty();
	}

	/** Removes the given entry wherever it stands; true when it was there. */
	public boolean remove( Object item )
	{
		return mItems.remove(item);
	}

	/** Removes every entry that is the given fragment or a FragmentData holding it; true when any was there. */
	public boolean removeFragment( Fragment fragment )
	{
		boolean removed = false;
		for (int i = mItems.size() - 1; i >= 0; i--)
		{
			T item = mItems.get(i);
			if (item == fragment || (item instanceof FragmentData && ((FragmentData) item).getfragment() == fragment))
			{
				mItems.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	/** Empties the stack. */
	public void purge()
	{
		mItems.clear();
	}

	@Override
	public String toString()
	{
		return mName + mItems;
	}
}
