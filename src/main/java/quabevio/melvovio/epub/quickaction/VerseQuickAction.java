/*
 * Builds the quick-action popup shown for a verse in a web text reading window and handles its
 * menu choices. The constructor stores the anchor, hyperlink target, text view and fragment. It
 * then adds copy, save, highlight, note, share and move-to-top entries, plus a listen entry when
 * the book has an audio book. Public static on...Click methods forward to private handlers. The
 * handlers dismiss the popup and log a text_menu analytics event carrying the fragment's product
 * id and window type. show additionally logs an appeared event after the popup is displayed.
 */
package quabevio.melvovio.epub.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import quabevio.melvovio.R;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.audioV2.services.MediaPlayerService;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher;
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum;
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.UIUtils;

import core.otBook.location.otVerseLocation;
import core.otFoundation.analytics.AnalyticsParam;

import unnamed.AudioLocation;
import unnamed.BibleVerseStore;
import unnamed.ClickRouter;
import unnamed.CompositeHandler;
import unnamed.DatabaseConnection;
import unnamed.HyperlinkTarget;
import unnamed.VerseQuickActionClickListener;
import unnamed.ReadingLocation;
import unnamed.SwitchingClickListener;

public class VerseQuickAction extends QuickAction 
{
	/**
	 * Field initializers run after super(anchor_view) returns, so this main-activity context is
	 * set before the constructor body reads strings from it; it hides QuickAction's field of the
	 * same name.
	 */
	Context context = ActivityManager.Instance().GetAsQuabeVioMainActivity();
	private MediaPlayerService mMediaPlayerService = null;
	/**
	 * Last audio location handed to the player by onListenClick; it stays null until a listen
	 * click resolves the selected verse.
	 */
	private AudioLocation mAudioLocation = null;
	
	public VerseQuickAction(View anchor_view,HyperlinkTarget location,
			View textView,WebTextEngineFragment webViewFragment,long bookID) {
		super(anchor_view);
			
		// These fields are set before any item is built; the handlers later read mWebViewFragment,
		// hyperlinkcontext and mAnchor from them.
		mAssociatedView = textView;
		mWebViewFragment = webViewFragment;
		hyperlinkcontext = location;
		mAnchor = anchor_view;
		ActionItem copy = new ActionItem(); // 复制
        copy.setTitle(context.getString(R.string.copy));
        // Each VerseQuickActionClickListener receives this popup and its own index, while the save
        // entry uses a ClickRouter instead.
        copy.setOnClickListener(new VerseQuickActionClickListener(this, 0));
        ActionItem highlite = new ActionItem(); // 高光
        highlite.setTitle(context.getString(R.string.highlight));
        highlite.setOnClickListener(new VerseQuickActionClickListener(this, 1));
        ActionItem note = new ActionItem(); // 记
        note.setTitle(context.getString(R.string.note));
        note.setOnClickListener(new VerseQuickActionClickListener(this, 2));
        ActionItem save = new ActionItem(); // 存
        save.setTitle(context.getString(R.string.menu_save));
        save.setOnClickListener(new ClickRouter(20));
        ActionItem shareItem = new ActionItem(); // 分享
        shareItem.setTitle(context.getString(R.string.share));
        shareItem.setOnClickListener(new VerseQuickActionClickListener(this, 3));
        ActionItem bookmark = new ActionItem(); // 移到顶部
        bookmark.setTitle(context.getString(R.string.move_to_top));
        bookmark.setOnClickListener(new VerseQuickActionClickListener(this, 4));
        ActionItem listen = createListenItem(bookID); 
        
        // Display order follows these add calls, not the creation order above: copy, save,
        // highlight, note, share, move to top, then listen if present.
        addActionItem(copy);
        addActionItem(save);
        addActionItem(highlite);
        addActionItem(note);
        addActionItem(shareItem);
        addActionItem(bookmark);
        if ( listen != null)
        	addActionItem(listen);
	}
	
	
	/**
	 * These public static methods forward the clicked view to the matching private handler of the
	 * given popup, so code outside this class can trigger them.
	 */
	public static void onSearchClick(VerseQuickAction quickAction, 
			View DialogAnchoredTo)
    {
		quickAction.onSearchClick(DialogAnchoredTo);
	
    }
    /**
     * Set once in the constructor; mAnchor is used by the tablet note path and hyperlinkcontext
     * supplies the verse for onVerseNumberClick.
     */
    View 				mAnchor;
    HyperlinkTarget 					hyperlinkcontext;
    View 			mAssociatedView;
    WebTextEngineFragment 					mWebViewFragment;
    
    /**
     * Creates the listen action item, or returns null when the book has no audio book.
     * @param bibleBook book id
     * @return the listen action item or null
     */
    private ActionItem createListenItem(Long bibleBook) {
    	CompositeHandler mBook = null;
    	SwitchingClickListener onListenClick = null ;
    	ActionItem listen = null;
        // The long book id from the constructor is boxed to Long here; a null audio book means no
        // listen entry, and the constructor then skips adding it.
        if ((mBook  = AudioUtil.INSTANCE.GetAudioBook(bibleBook)) == null)
        	return null;
        
        listen = new ActionItem();
        listen.setTitle(context.getString(R.string.menu_listen));
        // The listener keeps both this popup and the audio book it will later pass back.
        onListenClick = new SwitchingClickListener(this, mBook, 25);
        listen.setOnClickListener(onListenClick);
		return listen;
	}

	public static void onVerseNumberClick(VerseQuickAction quickAction, 
			View DialogAnchoredTo)
    {
		quickAction.onVerseNumberClick(DialogAnchoredTo);
	
    }
	
	public static void onCopyClick(VerseQuickAction quickAction,View DialogAnchoredTo)
    {
    	quickAction.onCopyClick(DialogAnchoredTo);
    }
	
	public static void onHighlightClick(VerseQuickAction quickAction,View DialogAnchoredTo)
    {
		quickAction.onHighlightClick(DialogAnchoredTo);
    }
	public static void onNoteClick(VerseQuickAction quickAction, View DialogAnchoredTo)
    {
    	quickAction.onNoteClick(DialogAnchoredTo);
    }

	public static void onNoOpClick(View DialogAnchoredTo)
    {
    
    }
	
	/**
	 * 监听
	 * @param quickAction 快速行为
	 * @param audioBook 有声书
	 * @param dialog 被点击的视图
	 */
	public static void onListenClick(VerseQuickAction quickAction,CompositeHandler audioBook, View dialog)
	{
		quickAction.onListenClick(audioBook, dialog);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	/// PRIVATE METHODS ///
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 监听
	 */
	private void onListenClick(CompositeHandler audioBook, View dialog)
	{
		otVerseLocation currentLocation = null;
		// With no selected start position nothing plays, but the popup is still dismissed and the
		// event still logged.
		ReadingLocation startingLocation = mWebViewFragment.GetSelectedStartPosition();
				
		// audioBook must also be a DatabaseConnection, otherwise the cast in the verse lookup
		// throws ClassCastException.
		if (startingLocation != null)
		{
			//  grab reference to the currently selected verse
			currentLocation = startingLocation.getVerseLocation();
			//  convert that to an audio location instance
			final AudioLocation verse = new BibleVerseStore((DatabaseConnection) audioBook)
										.verseEntityFor(new otVerseLocation(
												currentLocation.book,
												currentLocation.chapter,
												currentLocation.verse));
			// and if it is valid......
			if (verse != null) {
				//  remember the audio location
				mAudioLocation			= verse;
				
				//  launch the audio player in the background from this location
				AudioPlayerFragment.Companion.launchPlayerInBackground(context, verse.productId, verse, currentLocation.verse, true);
			}
			
		}
		// Dismiss and logging run whether or not playback was launched.
		dismiss();
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "listen", 
				new AnalyticsParam("trigger", "verse"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
	}
	
	
	/**
	 * 复制
	 */
	private void onCopyClick(View view)
	{
		// Unlike the listen and verse-number handlers, this one logs before it dismisses.
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "copy", 
				new AnalyticsParam("trigger", "verse"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
		Bundle bundle = new Bundle();
		bundle.putInt("WindowID",  mWebViewFragment.getmWinType());
		bundle.putBoolean("isShared", false);
		dismiss();

	}
	
	/**
	 * 高亮显示
	 */
	private void onHighlightClick(View view)
	{
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "highlight", 
				new AnalyticsParam("trigger", "verse"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
		// The selection is read from the fragment and stored in the shared TextSelectionCache
		// while the popup is still open.
		TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
		dismiss();
		Bundle bundle = new Bundle();
		bundle.putLong("AnnotationId",  -1);
		bundle.putString("AnnotationType", "Highlight");
		bundle.putBoolean("isRecordOffset", false);
		bundle.putInt("WindowID",  mWebViewFragment.getmWinType());
		
	}
	
	/**
	 * 记
	 */
	private void onNoteClick(View view)
	{
		
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "add_note", 
				new AnalyticsParam("trigger", "verse"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
		// Same caching step as highlight, done before the popup closes.
		TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
		dismiss();
		
		if ( UIUtils.isTablet() )
		{
			Rect anchoredTo = new Rect();
			if (mAnchor != null)
				mAnchor.getGlobalVisibleRect(anchoredTo);
		}
		else
		{		
			// On phones, opens the annotation edit screen in VERSE_CREATION mode, passing the
			// fragment's window type both as an argument and to the launcher.
			AnnotationsLauncher.INSTANCE.launchAnnotationsScreenPhone(
                    AnnotationScreenRoutes.AnnotationEditScreen.INSTANCE.withArgs(-1L,
                            1, 1L, -1L, AnnotationCreationEnum.VERSE_CREATION, mWebViewFragment.getmWinType()),
					mWebViewFragment.mWinType,ActivityManager.Instance().GetAsQuabeVioMainActivity());
		}
	}
	
	/**
	 * 搜索
	 */
	private void onSearchClick(View view)
	{		
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "search", 
				new AnalyticsParam("trigger", "verse"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
		Bundle bundle = new Bundle();
		bundle.putInt("WindowID",  mWebViewFragment.getmWinType());
		bundle.putBoolean("isShared", true);
		// Caches the selection like highlight and note before dismissing.
		TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
		dismiss();

	}
	
	/**
	 * Works from the verse in the tapped hyperlink rather than from the text selection, and logs
	 * with trigger verse_number instead of verse.
	 */
	private void onVerseNumberClick(View view)
	{	
		//  read the verse location from this quick action hyperlink target
		otVerseLocation verseSelected = hyperlinkcontext.getVerseLocation();
		//  clear previous selection
		mWebViewFragment.ClearSelection();
		//  change the location in the current reading window
		mWebViewFragment.getWebTextView().changeLocation(verseSelected);
		
		//  and dismiss this quick action
		dismiss();
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "start_page_at", 
				new AnalyticsParam("trigger", "verse_number"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
		
	}
	
	private void saveBookmarkActionCreate()
	{
		TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());
		dismiss();
		Bundle bundle = new Bundle();
		bundle.putLong("AnnotationId",  -1);
		bundle.putString("AnnotationType", "Bookmark");
		bundle.putInt("WindowID",  mWebViewFragment.getmWinType());
		
		UIUtils.isTablet();
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}
	
	@Override
	public void show(){
		super.show();
		// Logged after super.show, so the event is recorded only once the popup has been
		// positioned and displayed.
		AnalyticsDelegate.Companion.logEvent(
				"text_menu", "appeared", 
				new AnalyticsParam("trigger", "verse"),
				new AnalyticsParam("product_id", mWebViewFragment.GetProductId()),
		  		new AnalyticsParam("window_type", mWebViewFragment.mWinType) );
	}
}
