package com.melvovio.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A list adapter over a List that it shows as given (swapArray hands it a new list without
 * copying), with each row inflated from one layout and filled by bindView. Two elements can be
 * swapped in place, which is reported to an ElementSwapListener.
 */
public abstract class BetterArrayAdapter<T> extends BaseAdapter implements Filterable
{
	/** Told after two elements of the list changed places. */
	public interface ElementSwapListener
	{
		void onElementsSwapped( int first, int second );
	}

	protected final Context mContext;
	protected final int mLayoutResourceId;
	private final LayoutInflater mInflater;
	private List<T> mArray;
	private List<T> mOriginal;
	private ElementSwapListener mSwapListener;

	public BetterArrayAdapter( Context context, int layoutResourceId )
	{
		this(context, layoutResourceId, null);
	}

	public BetterArrayAdapter( Context context, int layoutResourceId, List<T> objects )
	{
		mContext = context;
		mLayoutResourceId = layoutResourceId;
		mInflater = LayoutInflater.from(context);
		mArray = objects != null ? objects : new ArrayList<T>();
	}

	/** Fills a row view (new or recycled) for the item at the position. */
	public abstract void bindView( View view, Context context, int position );

	@Override
	public int getCount()
	{
		return mArray.size();
	}

	@Override
	public T getItem( int position )
	{
		return mArray.get(position);
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view = convertView != null ? convertView : mInflater.inflate(mLayoutResourceId, parent, false);
		bindView(view, mContext, position);
		return view;
	}

	public void add( T item )
	{
		mArray.add(item);
		if (mOriginal != null)
			mOriginal.add(item);
		notifyDataSetChanged();
	}

	public void remove( T item )
	{
		if (mOriginal != null)
			mOriginal.remove(item);
		if (mArray.remove(item))
			notifyDataSetChanged();
	}

	/** Shows the given list (the same object, not a copy) in place of the current one. */
	public void swapArray( List<T> newArray )
	{
		mArray = newArray != null ? newArray : new ArrayList<T>();
		mOriginal = null;
		notifyDataSetChanged();
	}

	public void setOnSwapListener( ElementSwapListener listener )
	{
		mSwapListener = listener;
	}

	/** Exchanges the elements at the two positions and tells the swap listener. */
	public void swapElements( int first, int second )
	{
		Collections.swap(mArray, first, second);
		notifyDataSetChanged();
		if (mSwapListener != null)
			mSwapListener.onElementsSwapped(first, second);
	}

	/** Keeps the items whose text contains the constraint, ignoring case; an empty constraint keeps all. */
	@Override
	public Filter getFilter()
	{
		if (mOriginal == null)
			mOriginal = new ArrayList<>(mArray);
		final List<T> all = mOriginal;
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering( CharSequence constraint )
			{
				List<T> kept = new ArrayList<>();
				String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
				for (T item : all)
				{
					if (text.isEmpty() || String.valueOf(item).toLowerCase(Locale.getDefault()).contains(text))
						kept.add(item);
				}
				FilterResults results = new FilterResults();
				results.values = kept;
				results.count = kept.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults( CharSequence constraint, FilterResults results )
			{
				mArray = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
