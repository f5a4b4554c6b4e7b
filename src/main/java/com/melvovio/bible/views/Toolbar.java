/*
 * Builds a toolbar view group that lays out, from the left, an optional up arrow and navigation
 * icon, an optional logo, and a title with an optional subtitle, or a single custom view in their
 * place, and packs menu actions on the right. Menu items are inflated into a hidden menu. When the
 * width changes, preparePopupMenu copies them into a popup, moves as many icon items as fit into
 * image buttons, and leaves the rest behind an overflow button. onLayout reads child sizes cached
 * by getDimensionsForViews, so measuring must come first. Taps on the title area reach the
 * navigation listener through a gesture detector.
 */
package com.melvovio.bible.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener so the nav icon, logo, title and subtitle share one touch handler.
 */
public class Toolbar extends ViewGroup implements View.OnTouchListener {	

	/**
	 * Receives both popup selections and action-button taps; its return value is passed back only
	 * for popup selections.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	/**
	 * Only single taps are acted on; every other callback returns false or does nothing.
	 */
	public class ToolBarGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps on the title area do nothing until a navigation listener is set.
			if ( mNavigationOnClickListener != null ) {
				mNavigationOnClickListener.onClick(mNavigationIcon);
			}
			return true;
		}
	}

	/**
	 * Fed from onTouch with events from the title-area children.
	 */
	private GestureDetector mGestureDetector;
	private Context mContext;
	private ImageButton mOverflowAnchorView;
	private View mCustomView;
	/**
	 * Laid out behind the nav icon, logo and titles; onTouch forwards events to it so the whole
	 * area shows one pressed background.
	 */
	private View mSelectorView;
	private TextView mTitleText;
	private TextView mSubTitleText;
	private ImageView mLogoImage;
	private ImageView mUpArrow;
	private ImageView mNavigationIcon;
	private boolean mShowLogo = false;
	private boolean mShowNavIcon = false;
	private boolean mShowCustomView = false;
	/**
	 * Full menu as inflated; it is never shown itself and is the source that preparePopupMenu
	 * copies from on each rebuild.
	 */
	private Menu mMenu;
	/**
	 * Width of one action slot, read from the theme's action bar size; used both to count columns
	 * and to place buttons.
	 */
	private int mActionbarIconWidth;
	private Drawable mSelector;
	private View.OnClickListener mNavigationOnClickListener;
	private OnMenuItemClickListener mMenuListener;
	/**
	 * Holds only the items that did not become action buttons.
	 */
	private PopupMenu mPopupMenu;
	/**
	 * Stays -1 until set; 1 and 2 choose which static display-options anchor a new button is
	 * stored in.
	 */
	long mWinType = -1;

	/**
	 * Filled from measured sizes by getDimensionsForViews; a field is only written while its view
	 * is shown or has text, so it keeps its last value otherwise.
	 */
	private int upArrowHeight = 0;
	private int upArrowWidth = 0;
	private int navHeight = 0;
	private int navWidth = 0;
	private int logoHeight = 0;
	private int logoWidth = 0;
	private int titleHeight = 0;
	private int titleWidth = 0;
	private int subTitleHeight = 0;
	private int subTitleWidth = 0;
	private int toolbarHeight = 0;

	/**
	 * Rebuilt by preparePopupMenu and laid out right to left in onLayout.
	 */
	private final List<ImageButton> mActionButtons = new ArrayList<ImageButton>();

	/**
	 * Set by preparePopupMenu when an enabled, visible item is left in the popup; onLayout then
	 * shows the overflow button and shifts the action buttons left by one slot.
	 */
	private boolean mShowOverflowIcon = false;

	public Toolbar( Context context, AttributeSet attrs ) {

		super( context, attrs );

		init(context);
	}

	public Toolbar( Context context, AttributeSet attrs, int defStyle ) {

		super( context, attrs, defStyle );

		init(context);
	}

	/**
	 * Only defStyleAttr reaches the superclass constructor.
	 */
	public Toolbar( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {

		super( context, attrs, defStyleAttr );

		init(context);
	}

	/**
	 * windowType is stored before init and later decides which display-options anchor field a new
	 * button fills.
	 */
	public Toolbar( Context context, int windowType ) {

		super( context );
		mWinType = windowType;
		init(context);
	}

	public Toolbar( Context context ) {

		super( context );
		init(context);
	}

	/**
	 * Nothing is read while a custom view is shown. toolbarHeight comes from getHeight, so it is
	 * zero before the first layout pass gives this view a size.
	 */
	private void getDimensionsForViews() {

		toolbarHeight = this.getHeight();
		if ( !mShowCustomView){
			if (mShowNavIcon){
				upArrowHeight = mUpArrow.getMeasuredHeight();
				upArrowWidth = mUpArrow.getMeasuredWidth();
				navHeight = mNavigationIcon.getMeasuredHeight();
				navWidth = mNavigationIcon.getMeasuredWidth();
			}
			if (mShowLogo){
				logoHeight = mLogoImage.getMeasuredHeight();
				logoWidth = mLogoImage.getMeasuredWidth();
			}
			if (mTitleText.getText().length()!= 0){
				titleHeight = mTitleText.getMeasuredHeight();
				titleWidth = mTitleText.getMeasuredWidth();
			}
			if (mSubTitleText.getText().length()!= 0){
				subTitleHeight = mSubTitleText.getMeasuredHeight();
				subTitleWidth = mSubTitleText.getMeasuredWidth();
			}
		}
	}

	/**
	 * Static, so shared by every Toolbar; the last button built with the matching id and window
	 * type replaces the earlier one.
	 */
	public static ImageButton mDisplayOptionsAnchor_main;
	public static ImageButton mDisplayOptionsAnchor_split;
	/**
	 * Type 1 returns the main anchor, type 2 the split anchor and any other value null; either
	 * anchor is null until such a button is built.
	 */
	public static ImageButton getDisplayOptionsAnchor(int windowType){
		if (windowType == 1){
			return mDisplayOptionsAnchor_main;
		}else if (windowType == 2){
			return mDisplayOptionsAnchor_split;
		}
		return null;
	}

	/**
	 * Holds the latest action button whose id is R.id.mystuff, and stays null until one exists.
	 */
	public static ImageButton mMyStuffAnchor;
	public static ImageButton getMyStuffAnchor(){
		return mMyStuffAnchor;
	}

	private void init( Context context ) {

		// Read by index in this order: 0 the selectable background, 1 the slot width, 2 the left
		// padding for both titles.
		final int[] attrs = {android.R.attr.selectableItemBackground, R.attr.otActionBarSize, android.R.attr.listPreferredItemPaddingLeft};

		mContext = context;

		TypedArray a = mContext.obtainStyledAttributes( attrs );
		mSelector = a.getDrawable( 0 );
		mActionbarIconWidth = ( int ) a.getDimension( 1, 0f );
		int titlesPadding =  ( int ) a.getDimension( 2, 0f );
		a.recycle();

		mSelectorView = new View( mContext );

		mOverflowAnchorView = new ImageButton( mContext );
		mOverflowAnchorView.setId( R.id.overflow );
		// The overflow button gets its own drawable from the constant state, so its press state is
		// separate from the selector view, which uses mSelector itself.
		mOverflowAnchorView.setBackground( mSelector.mutate().getConstantState().newDrawable() );
		updateOverflowIcon();
		mOverflowAnchorView.setOnClickListener( this::showOverflowMenu );

		mUpArrow = new ImageView( mContext );
		mUpArrow.setImageResource( R.drawable.ic_action_back_ugly );

		mNavigationIcon = new ImageView( mContext );
		mLogoImage = new ImageView( mContext );
		mTitleText = new TextView( mContext );

		mTitleText.setPadding( titlesPadding,0,0,0 );
		// Skipped when the view is drawn in the layout editor.
		if ( !isInEditMode() ) {
			mTitleText.setTextAppearance( android.R.style.TextAppearance_Holo_Large );
		}
		mTitleText.setTextColor( mContext.getColor( R.color.white ) );
		mTitleText.setSingleLine();
		mTitleText.setEllipsize( TextUtils.TruncateAt.END );
		mTitleText.setMaxWidth( ( int ) UIUtils.convertDpToPixels( mContext.getResources().getDimension( R.dimen.title_max_width ) ) );

		mSubTitleText = new TextView( mContext );
		mSubTitleText.setPadding( titlesPadding,0,0,0 );
		mSubTitleText.setTextAppearance( android.R.style.TextAppearance_Holo_Small );
		mSubTitleText.setSingleLine();

		mGestureDetector = new GestureDetector( mContext, new ToolBarGestureListener() );
		mNavigationIcon.setOnTouchListener( this );
		mLogoImage.setOnTouchListener( this );
		mTitleText.setOnTouchListener( this );
		mSubTitleText.setOnTouchListener( this );
		mSelectorView.setBackground( mSelector );
		mSelectorView.setClickable( true );

		// Children go through super.addView because this class's addView accepts only one custom
		// view.
		super.addView( mUpArrow );	
		super.addView( mSelectorView );
		super.addView( mOverflowAnchorView );
		super.addView( mNavigationIcon );
		super.addView( mLogoImage );
		super.addView( mTitleText );
		super.addView( mSubTitleText );

		// A PopupMenu with no anchor is used only to obtain an empty Menu for mMenu.
		mMenu = new PopupMenu( getContext(), null ).getMenu();
		// The popup that is shown, anchored to the overflow button at the end edge;
		// preparePopupMenu fills its items.
		mPopupMenu = new PopupMenu( mContext, mOverflowAnchorView, Gravity.END );
		mPopupMenu.setOnMenuItemClickListener( this::dispatchMenuItemClick );
	}

	public void showOverflowMenu( View view ) {

		mPopupMenu.show();
	}

	/**
	 * Returns false when no listener is set, so the popup treats the item as unhandled.
	 */
	public boolean dispatchMenuItemClick( final MenuItem item ) {

		if ( mMenuListener != null ) {
			return mMenuListener.onMenuItemClick( item );
		}

		return false;
	}

	/**
	 * Like dispatchMenuItemClick, this does nothing when no menu listener is set.
	 */
	public void dispatchPopupItemClick( MenuItem item, View v ) {

		if ( mMenuListener != null ) {
			mMenuListener.onMenuItemClick( item );
		}
	}

	/**
	 * Rebuilds the action buttons and popup items from mMenu; when mMenu is empty only the
	 * overflow flag is cleared and existing buttons stay.
	 */
	private void preparePopupMenu( int measuredWidth ) {

		mShowOverflowIcon = false;

		if ( mMenu.size()>0 ) {

			// Old buttons leave the view group before the list is cleared, so each rebuild starts
			// with none.
			for ( ImageButton button : mActionButtons ) {
				removeView( button );
			}

			mActionButtons.clear();
			Menu popupMenu = mPopupMenu.getMenu();
			popupMenu.clear();

			// Only group, id, order, title and icon are copied into the popup item.
			for ( int i = 0; i < mMenu.size(); i++ ) {
				MenuItem menuItem = mMenu.getItem( i );
				popupMenu.add( menuItem.getGroupId(), menuItem.getItemId(), menuItem.getOrder(), menuItem.getTitle() );
				popupMenu.getItem( i ).setIcon( menuItem.getIcon() );
			}

			final ArrayList<MenuItem> actionItems = new ArrayList<MenuItem>();

			int columns = 0;
			if ( mShowCustomView ) {
				int customViewWidth = mCustomView.getMeasuredWidth();
				// Whole slots in the width left over; for example width 1080, custom view 200 and
				// slot 144 give (1080 - 200) / 144 = 6.
				columns = ( measuredWidth - customViewWidth ) / mActionbarIconWidth;
			} else {
				// Space left after the up arrow, nav icon, logo and the wider of title and
				// subtitle. These widths are cached by getDimensionsForViews, so they are only as
				// fresh as the last call to it.
				measuredWidth = measuredWidth - upArrowWidth - navWidth - logoWidth;
				int textviewWidth = Math.max(titleWidth, subTitleWidth);
				columns = ( measuredWidth - textviewWidth ) / mActionbarIconWidth;
			}

			// An item is taken while fewer than columns - 1 are taken, which keeps one slot for
			// the overflow button, or when it is the last item left. With columns 3 and three icon
			// items, two are taken, then the third is the only item left and is taken too, so no
			// overflow slot is needed.
			for ( int i = 0; i < popupMenu.size() && ( actionItems.size() < columns - 1 || popupMenu.size() - 1 == i );i++ ) {
				MenuItem menuItem = popupMenu.getItem( i );
				// Items without an icon, or not enabled or visible, stay in the popup.
				if ( menuItem.isEnabled() && menuItem.isVisible() && menuItem.getIcon() != null ) {
					actionItems.add( menuItem );
					popupMenu.removeItem( menuItem.getItemId() );
					i--; // Removing an item from list makes next items at same index
				}
			}

			for ( MenuItem menuItem : actionItems ) {
				ImageButton button = new ImageButton( mContext );
				button.setId( menuItem.getItemId() );
				button.setBackground( mSelector.mutate().getConstantState().newDrawable() );
				button.setImageDrawable( menuItem.getIcon() );
				// Taps go through dispatchPopupItemClick, which ignores the listener's return
				// value.
				button.setOnClickListener( v -> dispatchPopupItemClick( menuItem, v ) );

				// Records the button in the static fields that getMyStuffAnchor and
				// getDisplayOptionsAnchor return.
				if ( button.getId() == R.id.mystuff ) {
					mMyStuffAnchor = button;
				}
				if ( button.getId() == R.id.display_options ) {
					// Any other mWinType leaves both display-options anchors unchanged.
					if ( mWinType == 2L ) {
						mDisplayOptionsAnchor_split = button;
					} else if ( mWinType == 1L ) {
						mDisplayOptionsAnchor_main = button;
					}
				}

				mActionButtons.add( button );
				super.addView( button );
			}

			// The overflow button is needed only if an enabled, visible item remains in the popup.
			for ( int i = 0; i < popupMenu.size(); i++ ) {
				MenuItem menuItem = popupMenu.getItem( i );
				if ( menuItem.isEnabled() && menuItem.isVisible() ) {
					mShowOverflowIcon = true;
				}
			}
		}
	}

	/**
	 * Cached sizes are refreshed first so the column count uses current widths.
	 */
	private void resetViews( int measuredWidth ) {
		getDimensionsForViews();
		preparePopupMenu( measuredWidth );
	}

	/**
	 * Only the first non-null view is accepted; null and later views are ignored. mShowCustomView
	 * is never cleared in this class, so the custom view replaces the left side from then on.
	 */
	@Override
	public void addView( View view ) {

		if ( view != null && mCustomView == null ) {
			super.addView( view );
			mCustomView = view;
			mShowLogo = false;
			mShowNavIcon = false;
			mShowCustomView = true;
		}
	}

	/**
	 * Uses current widths, so the result is zero before layout; the overflow button counts only
	 * while visible.
	 */
	public int getActionBarWidth() {

		int width = mOverflowAnchorView.getVisibility() == View.VISIBLE ? mOverflowAnchorView.getWidth() : 0;

		for ( int i = 0; i < mActionButtons.size(); i++ ) {
			width += mActionButtons.get( i ).getWidth();
		}

		return width;
	}

	public Menu getMenu() {

		return mMenu;
	}

	public MenuInflater getMenuInflater() {

		return new MenuInflater( mContext );
	}

	public CharSequence getSubtitle() {

		return mSubTitleText.getText();
	}

	public CharSequence getTitle() {

		return mTitleText.getText();
	}

	/**
	 * Adds to whatever mMenu already holds and does not rebuild buttons; update or a width change
	 * must follow. For the two known menu resources, listed icons are tinted with a fixed color in
	 * SRC_IN mode, which keeps each icon's shape and replaces its colors. findItem returns null
	 * for an absent id, so every listed id must be in the inflated menu.
	 */
	public void inflateMenu( final int menuResId ) {
		TypedValue colorControlValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.otIconColorFilter, colorControlValue, true);

		getMenuInflater().inflate( menuResId, mMenu );
		if (menuResId == R.menu.primary_menu){
			mMenu.findItem(R.id.display_options).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.history).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.search).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
		}else if (menuResId == R.menu.secondary_menu){
			mMenu.findItem(R.id.go_to).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.display_options).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.search).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.history).getIcon().setColorFilter(0xFFBBBBBB,
					PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onLayout( boolean changed, int l, int t, int r, int b ) {

		// Coordinates are made local: r becomes the width, and l starts at 0 and advances past
		// each left child.
		int height = b - t;
		r -= l;
		l = 0;
		getDimensionsForViews();

		if ( mShowCustomView ) {
			int width = mCustomView.getMeasuredWidth();
			mCustomView.setVisibility( View.VISIBLE );
			mCustomView.layout( l, 0, l + width, height );
		} else {
			if (mCustomView != null){
				mCustomView.setVisibility( View.GONE );
			}
			if ( mShowNavIcon ) {
				mSelectorView.setVisibility( View.VISIBLE );
				// Spans up arrow, nav icon, logo and the wider title so the left area is one press
				// target.
				mSelectorView.layout( l, 0, l + upArrowWidth + navWidth + logoWidth + Math.max(titleWidth, subTitleWidth), height );
				// Icons are centred vertically: with toolbar height 56 and arrow height 24 the top
				// is (56 - 24) / 2 = 16.
				int itemTopPadding = (toolbarHeight - upArrowHeight)/2;
				mUpArrow.layout( l, itemTopPadding, l + upArrowWidth, itemTopPadding+upArrowHeight );
				itemTopPadding = (toolbarHeight - navHeight)/2;
				mNavigationIcon.layout( l + upArrowWidth, itemTopPadding, l + upArrowWidth + navWidth, itemTopPadding+navHeight );
				l += upArrowWidth + navWidth;
			} else {
				mSelectorView.setVisibility( View.GONE );
			}

			if ( mShowLogo ) {
				int itemTopPadding = (toolbarHeight - logoHeight)/2;
				mLogoImage.setVisibility( View.VISIBLE );
				mLogoImage.layout( l, itemTopPadding, l + logoWidth, itemTopPadding+logoHeight );
				l += logoWidth;
			} else {
				mLogoImage.setVisibility( View.GONE );
			}

			// With no subtitle the title is centred alone; otherwise title and subtitle are
			// stacked and centred as one block.
			if (mSubTitleText.getText().length() == 0){
				int itemTopPadding = (toolbarHeight - titleHeight)/2;
				mTitleText.layout( l, itemTopPadding, l + titleWidth, itemTopPadding + titleHeight );
			}else{
				int itemTopPadding = (toolbarHeight - titleHeight - subTitleHeight)/2;
				mTitleText.layout( l, itemTopPadding, l + titleWidth, itemTopPadding+titleHeight );
				mSubTitleText.layout( l, itemTopPadding+titleHeight, l + mSubTitleText.getMeasuredWidth(), itemTopPadding+titleHeight+subTitleHeight );
			}
		}
		for ( int i = 0; i < mActionButtons.size(); i++ ) {
			ImageButton button = mActionButtons.get( i );

			// Button i's right edge is r minus one slot for each later button, minus one more when
			// overflow takes the last slot. With r 1080, slot 144, two buttons and overflow shown,
			// button 0 ends at 1080 - 144 - 144 = 792 and button 1 at 936.
			int right = r - ( mActionButtons.size() - i - 1 ) * mActionbarIconWidth;
			if ( mShowOverflowIcon ) {
				right -= mActionbarIconWidth;
			}
			button.layout( right - mActionbarIconWidth, 0, right, height );
		}

		if ( mShowOverflowIcon ) {
			mOverflowAnchorView.setVisibility( View.VISIBLE );
			mOverflowAnchorView.layout( r - mActionbarIconWidth, 0, r, height );
		} else {
			mOverflowAnchorView.setVisibility( View.GONE );
		}

	}

	/**
	 * Reports the spec sizes as its own size, whatever the children need; children are measured so
	 * getDimensionsForViews can read their sizes.
	 */
	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {

		if ( mShowCustomView ) {
			measureChild( mCustomView, widthMeasureSpec, heightMeasureSpec );
		}

		measureChild( mSelectorView, widthMeasureSpec, heightMeasureSpec );
		measureChild( mUpArrow, widthMeasureSpec, heightMeasureSpec );
		measureChild( mNavigationIcon, widthMeasureSpec, heightMeasureSpec );
		measureChild( mLogoImage, widthMeasureSpec, heightMeasureSpec );
		measureChild( mTitleText, widthMeasureSpec, heightMeasureSpec );
		measureChild( mSubTitleText, widthMeasureSpec, heightMeasureSpec );

		for ( ImageButton button : mActionButtons ) {
			measureChild( button, widthMeasureSpec, heightMeasureSpec );
		}

		int width = View.MeasureSpec.getSize( widthMeasureSpec );
		int height = View.MeasureSpec.getSize( heightMeasureSpec );
		setMeasuredDimension( width, height );
	}

	@Override
	public void onSizeChanged( int newWidth, int newHeight, int oldWidth, int oldHeight ) {

		super.onSizeChanged( newWidth, newHeight, oldWidth, oldHeight );

		// Only a width change rebuilds buttons, since the column count depends on width.
		if ( newWidth != oldWidth ) {
			resetViews( getWidth() );
		}
	}

	/**
	 * Returns true so each touch on these children is consumed here; the gesture detector turns a
	 * tap into a navigation click.
	 */
	@Override
	public boolean onTouch( View v, final MotionEvent event ) {

		mSelectorView.dispatchTouchEvent( event );
		mGestureDetector.onTouchEvent( event );
		return true;
	}

	public void setNavigationOnClickListener( View.OnClickListener clickListener ) {

		mNavigationOnClickListener = clickListener;
	}

	public void setOnMenuItemClickListener( OnMenuItemClickListener listener ) {

		mMenuListener = listener;
	}

	public void setSubtitleTextAppearance( Context context, int resId ) {

		mSubTitleText.setTextAppearance( resId );
	}

	public void setTitleTextAppearance( Context context, int resId ) {

		mTitleText.setTextAppearance( resId );
	}

	/**
	 * Takes effect at the next rebuild, because anchors are assigned only when buttons are
	 * created.
	 */
	public void setWindowType( long mWinType ) {
		this.mWinType = mWinType;
	}

	/**
	 * Rebuilds with the current width but, unlike resetViews, without refreshing cached sizes.
	 */
	public void update() {
		preparePopupMenu( getWidth() );
	}

	public void updateOverflowIcon() {
		TypedValue overflowIcon = new TypedValue();
		// Resolves the icon from the current theme, so a later call picks up a changed theme.
		getContext().getTheme().resolveAttribute(R.attr.otPrimaryOverflowIcon, overflowIcon, true);
		mOverflowAnchorView.setImageResource(overflowIcon.resourceId);
	}

	public void setSubtitle(CharSequence title){
		mSubTitleText.setText(title);
	}

	public void setTitle(CharSequence title){
		mTitleText.setText(title);
	}

	/**
	 * Sets the flag that makes onLayout show the logo; no method here clears it.
	 */
	public void setLogo(Drawable icon){
		mLogoImage.setImageDrawable(icon);
		mShowLogo = true;
	}

	/**
	 * Turns on the up arrow and nav icon together in onLayout.
	 */
	public void setNavigationIcon(Drawable icon){
		mNavigationIcon.setImageDrawable(icon);
		mShowNavIcon = true;
	}

	public void setSubtitle(int resId){
		mSubTitleText.setText(resId);
	}

	public void setTitle(int resId){
		mTitleText.setText(resId);
	}

	public void setLogo(int resId){
		mLogoImage.setImageResource(resId);
		mShowLogo = true;
	}

	public void setNavigationIcon(int resId){
		mNavigationIcon.setImageResource(resId);
		mShowNavIcon = true;
	}
}
