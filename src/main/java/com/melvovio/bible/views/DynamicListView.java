/*
 * Drag-reordering for a ListView. A long press replaces the pressed row with a bitmap copy, which
 * dispatchDraw paints over the list, and the real row is hidden. onTouchEvent moves that copy with
 * the finger and swaps it with a neighbour once it crosses that neighbour. The long-click listener
 * relies on mDownX and mDownY, which ACTION_DOWN records first. The drag state is shared by all
 * handlers: the ids of the dragged row and its two neighbours, the original and current hover
 * bounds, mDownY and mTotalOffset. Lifting the finger animates the copy into its slot and then
 * shows the real row again.
 */
package com.melvovio.bible.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.bible.adapters.BetterArrayAdapter;

import unnamed.AnimatorUpdateDispatcher;

/**
 * A ListView whose rows can be reordered by dragging: once reordering and long clicks are
 * enabled, a long press lifts a row, which then follows the finger; each time it passes a
 * neighbour the two rows are swapped through the BetterArrayAdapter (which tells its swap
 * listener). The adapter must have stable ids.
 */
public class DynamicListView extends ListView
{
	/**
	 * Marks "no item" in the three id fields; getViewForID finds no row for it unless the adapter
	 * itself returns -1 as an id.
	 */
	private static final int INVALID_ID = -1;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Milliseconds, since it is passed to setDuration of the neighbour's slide animation.
	 */
	private static final int MOVE_DURATION = 150;
	/**
	 * In dp; init scales it by screen density, so a density of 2.0 scrolls 30 px per move event at
	 * an edge.
	 */
	private static final int SMOOTH_SCROLL_AMOUNT_AT_EDGE = 15;

	private boolean mReorderEnabled = false;
	private int mLastEventY = -1;
	private int mDownY = -1;
	private int mDownX = -1;
	/**
	 * Vertical distance already covered by earlier swaps. mDownY restarts at each swap, so without
	 * this the hover copy would jump back. For example: down at 100, swap at 160 adds 60, and a
	 * later move to 170 places the copy 70 below its original top.
	 */
	private int mTotalOffset = 0;
	private boolean mCellIsMobile = false;
	private int mSmoothScrollAmountAtEdge;
	private long mAboveItemId = INVALID_ID;
	private long mMobileItemId = INVALID_ID;
	private long mBelowItemId = INVALID_ID;
	private BitmapDrawable mHoverCell;
	private Rect mHoverCellCurrentBounds;
	/**
	 * Fixed at lift time; every move offsets the current bounds from these.
	 */
	private Rect mHoverCellOriginalBounds;
	/**
	 * Only moves of the pointer that went down drive the drag.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;

	public DynamicListView( Context context )
	{
		super(context);
		init(context);
	}

	public DynamicListView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		init(context);
	}

	public DynamicListView( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init( Context context )
	{
		mSmoothScrollAmountAtEdge = (int) (SMOOTH_SCROLL_AMOUNT_AT_EDGE * context.getResources().getDisplayMetrics().density);
	}

	public void setReorderEnabled( boolean enabled )
	{
		mReorderEnabled = enabled;
	}

	/** From now on a long press on a row lifts it for dragging (while reordering is enabled). */
	public void enableLongClick()
	{
		setOnItemLongClickListener(mOnItemLongClickListener);
	}

	/** Redraws the list while the dropped row slides into its place. */
	public static void handleAnimatorUpdate( DynamicListView listView, ValueAnimator animator )
	{
		listView.invalidate();
	}

	private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick( AdapterView<?> parent, View view, int pos, long id )
		{
			if (!mReorderEnabled)
				return false;
			mTotalOffset = 0;
			// Uses the point stored on ACTION_DOWN instead of the pos argument.
			int position = pointToPosition(mDownX, mDownY);
			if (position == INVALID_POSITION)
				return false;
			// Child views are indexed from the first visible row, so position 12 with row 10 first
			// on screen is child 2.
			View selectedView = getChildAt(position - getFirstVisiblePosition());
			mMobileItemId = getAdapter().getItemId(position);
			mHoverCell = getAndAddHoverView(selectedView);
			// Hidden so only the hover copy is seen and its slot stays empty.
			selectedView.setVisibility(INVISIBLE);
			mCellIsMobile = true;
			updateNeighborViewsForID(mMobileItemId);
			return true;
		}
	};

	/** A bitmap of the row, drawn above the list while it is dragged. */
	private BitmapDrawable getAndAddHoverView( View v )
	{
		int w = v.getWidth();
		int h = v.getHeight();
		int top = v.getTop();
		int left = v.getLeft();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// getLeft and getTop are relative to the list, so the copy is drawn exactly over the row.
		mHoverCellOriginalBounds = new Rect(left, top, left + w, top + h);
		mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);
		drawable.setBounds(mHoverCellCurrentBounds);
		return drawable;
	}

	private void updateNeighborViewsForID( long itemID )
	{
		int position = getPositionForID(itemID);
		ListAdapter adapter = getAdapter();
		// The first row has no row above and the last has none below; both get INVALID_ID.
		mAboveItemId = position - 1 >= 0 ? adapter.getItemId(position - 1) : INVALID_ID;
		mBelowItemId = position + 1 < adapter.getCount() ? adapter.getItemId(position + 1) : INVALID_ID;
	}

	private View getViewForID( long itemID )
	{
		int firstVisiblePosition = getFirstVisiblePosition();
		ListAdapter adapter = getAdapter();
		// Only rows on screen are searched, so an item scrolled off gives null.
		for (int i = 0; i < getChildCount(); i++)
		{
			View v = getChildAt(i);
			if (adapter.getItemId(firstVisiblePosition + i) == itemID)
				return v;
		}
		return null;
	}

	private int getPositionForID( long itemID )
	{
		View v = getViewForID(itemID);
		return v == null ? -1 : getPositionForView(v);
	}

	@Override
	protected void dispatchDraw( Canvas canvas )
	{
		// Drawn after the children so the copy lies above every row.
		super.dispatchDraw(canvas);
		if (mHoverCell != null)
			mHoverCell.draw(canvas);
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) event.getX();
				mDownY = (int) event.getY();
				mActivePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mActivePointerId == INVALID_POINTER_ID)
					break;
				int pointerIndex = event.findPointerIndex(mActivePointerId);
				if (pointerIndex < 0)
					break;
				mLastEventY = (int) event.getY(pointerIndex);
				if (mCellIsMobile)
				{
					int deltaY = mLastEventY - mDownY;
					// New top is the original top plus the finger's movement since mDownY plus
					// mTotalOffset.
					mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left, mHoverCellOriginalBounds.top + deltaY + mTotalOffset);
					mHoverCell.setBounds(mHoverCellCurrentBounds);
					invalidate();
					handleCellSwitch();
					handleMobileCellScroll();
					// Returns without calling super, so ListView does not scroll or select for
					// this move itself.
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchEventsEnded();
				break;
			case MotionEvent.ACTION_CANCEL:
				touchEventsCancelled();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Ends the drag only when the lifted finger is the tracked one.
				if (event.getPointerId(event.getActionIndex()) == mActivePointerId)
					touchEventsEnded();
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	/** Swaps the dragged row with the neighbour whose middle it has passed. */
	private void handleCellSwitch()
	{
		final int deltaY = mLastEventY - mDownY;
		// Top of the copy in list coordinates. For example, with the row below starting at 150, a
		// copy top of 151 swaps downward.
		int deltaYTotal = mHoverCellOriginalBounds.top + mTotalOffset + deltaY;

		View belowView = getViewForID(mBelowItemId);
		View mobileView = getViewForID(mMobileItemId);
		View aboveView = getViewForID(mAboveItemId);

		boolean isBelow = belowView != null && deltaYTotal > belowView.getTop();
		boolean isAbove = aboveView != null && deltaYTotal < aboveView.getTop();
		if (!(isBelow || isAbove) || mobileView == null)
			return;

		final long switchItemID = isBelow ? mBelowItemId : mAboveItemId;
		View switchView = isBelow ? belowView : aboveView;
		// Both positions are read before swapElements changes the data.
		final int originalItem = getPositionForView(mobileView);

		((BetterArrayAdapter<?>) getAdapter()).swapElements(originalItem, getPositionForView(switchView));

		// The next delta counts from here; the pre-draw listener adds the old delta to
		// mTotalOffset.
		mDownY = mLastEventY;
		final int switchViewStartTop = switchView.getTop();
		// Flipping visibility moves the empty slot to where the dragged item now sits.
		mobileView.setVisibility(View.VISIBLE);
		switchView.setVisibility(View.INVISIBLE);
		updateNeighborViewsForID(mMobileItemId);

		final ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// One-shot: removed on its first call so later frames are unaffected.
				observer.removeOnPreDrawListener(this);
				View switchView = getViewForID(switchItemID);
				mTotalOffset += deltaY;
				if (switchView != null)
				{
					// After relayout the neighbour is shifted back to its old top, then slides to
					// its new place over MOVE_DURATION.
					switchView.setTranslationY(switchViewStartTop - switchView.getTop());
					ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, View.TRANSLATION_Y, 0);
					animator.setDuration(MOVE_DURATION);
					animator.start();
				}
				return true;
			}
		});
	}

	/** Drops the row: it slides from where it is into its slot. */
	private void touchEventsEnded()
	{
		final View mobileView = getViewForID(mMobileItemId);
		// Only an active drag whose row is on screen animates; otherwise the cancel path clears
		// the state.
		if (mCellIsMobile && mobileView != null)
		{
			mCellIsMobile = false;
			mActivePointerId = INVALID_POINTER_ID;
			// Target is the slot's current top, keeping the original left edge.
			mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left, mobileView.getTop());
			// The "bounds" property goes through setBounds, and sBoundEvaluator interpolates each
			// step.
			ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(mHoverCell, "bounds", sBoundEvaluator, mHoverCellCurrentBounds);
			hoverViewAnimator.addUpdateListener(new AnimatorUpdateDispatcher(this, 2));
			hoverViewAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart( Animator animation )
				{
					// Disabled during the slide so no touch can start another drag meanwhile.
					setEnabled(false);
				}

				@Override
				public void onAnimationEnd( Animator animation )
				{
					mAboveItemId = INVALID_ID;
					mMobileItemId = INVALID_ID;
					mBelowItemId = INVALID_ID;
					mobileView.setVisibility(VISIBLE);
					mHoverCell = null;
					setEnabled(true);
					invalidate();
				}
			});
			hoverViewAnimator.start();
		}
		else
		{
			touchEventsCancelled();
		}
	}

	private void touchEventsCancelled()
	{
		View mobileView = getViewForID(mMobileItemId);
		if (mCellIsMobile)
		{
			mAboveItemId = INVALID_ID;
			mMobileItemId = INVALID_ID;
			mBelowItemId = INVALID_ID;
			if (mobileView != null)
				mobileView.setVisibility(VISIBLE);
			mHoverCell = null;
			invalidate();
		}
		// Reset even when no drag was active, so stray moves are ignored until the next
		// ACTION_DOWN.
		mCellIsMobile = false;
		mActivePointerId = INVALID_POINTER_ID;
	}

	/** Scrolls the list while the dragged row is held at its top or bottom edge. */
	private void handleMobileCellScroll()
	{
		int height = getHeight();
		int offset = computeVerticalScrollOffset();
		int extent = computeVerticalScrollExtent();
		// offset + extent < range means content remains below the visible part.
		int range = computeVerticalScrollRange();
		int hoverViewTop = mHoverCellCurrentBounds.top;
		int hoverHeight = mHoverCellCurrentBounds.height();
		// Scrolls only on move events, one step each, while the copy touches the top or bottom
		// edge and the list can still move that way.
		if (hoverViewTop <= 0 && offset > 0)
			smoothScrollBy(-mSmoothScrollAmountAtEdge, 0);
		else if (hoverViewTop + hoverHeight >= height && (offset + extent) < range)
			smoothScrollBy(mSmoothScrollAmountAtEdge, 0);
	}

	private static final TypeEvaluator<Rect> sBoundEvaluator = new TypeEvaluator<Rect>()
	{
		@Override
		public Rect evaluate( float fraction, Rect startValue, Rect endValue )
		{
			return new Rect(interpolate(startValue.left, endValue.left, fraction),
					interpolate(startValue.top, endValue.top, fraction),
					interpolate(startValue.right, endValue.right, fraction),
					interpolate(startValue.bottom, endValue.bottom, fraction));
		}

		private int interpolate( int start, int end, float fraction )
		{
			// Linear and truncated: start 200, end 120 at fraction 0.5 gives 160.
			return (int) (start + fraction * (end - start));
		}
	};
}
