package quabevio.melvovio.fragments.textEngine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.bridge.reader.AndroidWebTextViewManager;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;
import quabevio.melvovio.views.textEngine.web.WebViewFactory;

import core.otBook.library.otLibrary;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otReader.webTextView.otWebTextView;

import unnamed.Annotation;
import unnamed.AnnotationManager;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.DeferredTask;
import unnamed.DisplaySettings;
import unnamed.HyperlinkContext;
import unnamed.HyperlinkTarget;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.LibraryProduct;
import unnamed.OtString;
import unnamed.ParsingFragment;
import unnamed.ReadingLocation;
import unnamed.SettingsManager;
import quabevio.melvovio.epub.textselection.TextSelectionQuickAction;
import unnamed.TextSelection;

/**
 * Hosts the reader's web text engine for one window: the engine page in an
 * AbstractTextEngineWebView and the core view (AndroidWebTextView) that fills it. Messages from
 * the page go to the core view, the core's notifications for this view come back here.
 */
public class WebTextEngineFragment extends OTFragment implements ITextEngineFragment {

	/**
	 * Handed over to the next text engine that opens: the location and document to show, the
	 * hyperlink (and its parsing data) that opened it and the reading plan it was opened for.
	 */
	public static ReadingLocation mDefaultBibleLocation = null;
	public static LibraryProduct mHyperLinkDocument = null;
	public static HyperlinkContext mHyperLinkContext = null;
	public static ParsingFragment mHistoryParsingData = null;
	public static long mReadingPlan = 0;

	// DeferredTask runs the engine update for any kind it does not list (0-3 are other tasks).
	private static final int DEFERRED_NOTIFICATION = 4;

	/** The window this engine shows: 1 main, 2 split, 3 popup, 7 related content... */
	public int mWinType = 1;
	public LibraryProduct mDocument = null;
	public AndroidWebTextView mWebTextView = null;
	/** True until the engine page has loaded for the first time. */
	public boolean mFirstLoad = true;

	protected AbstractTextEngineWebView mWebView = null;
	protected RelativeLayout mLayout = null;

	private boolean mReady = false;
	/** The selection menu open over this engine's text, dismissed with the selection. */
	private TextSelectionQuickAction mTextSelectionQuickAction = null;
	private LibraryProduct mPendingDocument = null;
	private ReadingLocation mPendingLocation = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Receives the core's notifications and hands those of this view to the UI thread. */
	private final ComparableObject mNotificationListener = new ComparableObject() {
		@Override
		public void HandleNotification(ComparableObject sender, String notificationName, ComparableObject context) {
			if (sender == null || sender != mWebTextView) {
				return;
			}
			mHandler.post(new DeferredTask(DEFERRED_NOTIFICATION, WebTextEngineFragment.this, sender, notificationName, context));
		}
	};

	private static final String[] NOTIFICATIONS = {
			otWebTextView.WEB_TEXT_VIEW_PAGE_LOADED,
			otWebTextView.WEB_TEXT_VIEW_SELECTION_INFO,
			otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED,
			otWebTextView.WEB_TEXT_VIEW_GENERIC_CLICK,
	};

	/**
	 * Creates the engine of a window; the main window's engine (1) becomes the stack manager's
	 * first text engine.
	 */
	public static WebTextEngineFragment newInstance(int windowId) {
		WebTextEngineFragment fragment = new WebTextEngineFragment();
		Bundle args = new Bundle();
		args.putInt("WindowID", windowId);
		fragment.setArguments(args);
		if (windowId == 1) {
			FragmentStackManager.Instance().setTextEngineFragments(fragment, null);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mTextEngineId > 0) {
			mWinType = mTextEngineId;
		}
		if (mWinType == 2) {
			FragmentStackManager.Instance().setTextEngine2Fragment(this);
		}
		// A popup or related content engine opens what its launcher left behind.
		if (mHyperLinkDocument != null) {
			mPendingDocument = mHyperLinkDocument;
			mHyperLinkDocument = null;
		}
		if (mDefaultBibleLocation != null) {
			mPendingLocation = mDefaultBibleLocation;
			mDefaultBibleLocation = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = new RelativeLayout(inflater.getContext());
		mRootView = mLayout;

		mWebTextView = new AndroidWebTextView(this, mWinType, mWinType);
		if (mWinType != 3) {
			AndroidWebTextViewManager.Companion.getView_map().put((long) mWinType, mWebTextView);
		}
		EPubWindowManager.Instance().put(mWinType, mWebTextView);
		otNotificationCenter.Instance().Register(mNotificationListener, NOTIFICATIONS);

		mWebView = WebViewFactory.newInstance(inflater.getContext(), mWinType);
		mWebView.setOnLongClickListener(new unnamed.LongClickHandler(this, 1));
		mLayout.addView(mWebView);
		mWebView.setParentFragment(this);
		return mLayout;
	}

	@Override
	public void onDestroyView() {
		otNotificationCenter.Instance().Unregister(mNotificationListener, NOTIFICATIONS);
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		mReady = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		UXEventBus.getDefault().post(new TextEngineFinishing(mWinType));
		if (FragmentStackManager.Instance().getTextEngine2Fragment() == this) {
			FragmentStackManager.Instance().setTextEngine2Fragment(null);
		}
		super.onDestroy();
	}

	@Override
	public RelativeLayout getOverrideToolBar() {
		return null;
	}

	/** Back goes back in the window's reading history, or leaves a window stacked on another. */
	@Override
	public void onBackPressed() {
		if (mWebTextView != null && mWebTextView.CanGoBack()) {
			mWebTextView.GoBack();
		} else if (getContainer() != null && mWinType != 1) {
			getContainer().pop(this);
		}
	}

	/** Reloads the engine page; the document is opened again once it has loaded. */
	@Override
	public void reset() {
		if (mWebView != null) {
			mPendingDocument = mDocument;
			mWebView.reset();
		}
	}

	// ---- what the page and the core view call

	public void _runJavascriptOnPage(String javascript) {
		if (mWebView != null) {
			mWebView._runJavascriptOnPage(javascript);
		}
	}

	public void HandleJavascriptEventFromPage(OtString message) {
		if (mWebTextView != null && message != null) {
			mWebTextView.HandleJavascriptEventFromPage(message.value);
		}
	}

	/** Messages the page posts outside the core's events; RESIZE::UPDATE gives the page size. */
	public void handleCustomJavascriptEvent(String text) {
		if (text == null || mWebView == null) {
			return;
		}
		if (text.contains("RESIZE::UPDATE")) {
			JsonObjectWrapper json = ComparableObject.asType(JsonParser.parse(text), JsonObjectWrapper.class);
			if (json != null) {
				JsonObjectWrapper data = json.getObject("mData");
				if (data != null) {
					double scale = data.json.optDouble("scale", 0.0);
					mWebView.setDomParams(data.getInt("width"), (float) scale);
				}
			}
		}
	}

	/** The page reports that its text selection changed. */
	public void removeTextSelection() {
		TextSelection selection = getSelectionInfo();
		if (selection == null || selection.selectedText == null || selection.selectedText.value.isEmpty()) {
			UXEventBus.getDefault().post(new TextEngineClickEvent(mWinType));
		}
	}

	public void setReady(boolean ready) {
		mReady = ready;
	}

	/** Called by the core view once it holds a new document. */
	public void setDocumentCalledInCore(LibraryProduct document) {
		mDocument = document;
		// The window's document, as the search, note and highlight screens look it up.
		EPubWindowManager.Instance().put(mWinType, document);
		if (document == null) {
			return;
		}
		Book content = document.getContent();
		boolean hasVerseData = content != null && content.HasVerseData();
		UXEventBus.getDefault().post(new TextEngineDocumentSet(mWinType, hasVerseData));
	}

	// ---- opening documents

	/**
	 * Opens the document in this engine, at the location or at the place the core picks for it.
	 * Before the page has loaded, the request waits and runs when it has.
	 */
	public void OpenDocumentInWindow(LibraryProduct document, long windowId, ReadingLocation location) {
		if (document == null) {
			return;
		}
		if (!mReady || mWebTextView == null) {
			mPendingDocument = document;
			mPendingLocation = location;
			return;
		}
		if (mWebView != null && getActivity() != null) {
			mWebView.setupScrolling(getActivity(), document);
		}
		mDocument = document;
		mWebTextView.openDocument(document, location);
	}

	public void OpenDocumentInWindow(LibraryProduct document, int windowId, ReadingLocation location) {
		OpenDocumentInWindow(document, (long) windowId, location);
	}

	/** Shows the given fragment in this engine's window. */
	public void ForceParseFragementInWindow(FragmentData data) {
		if (data != null && getContainer() != null) {
			getContainer().push(data.getclass(), data.getbundle(), this);
		}
	}

	private void pageLoaded() {
		mReady = true;
		mFirstLoad = false;
		LibraryProduct document = mPendingDocument != null ? mPendingDocument : mDocument;
		ReadingLocation location = mPendingLocation;
		mPendingDocument = null;
		mPendingLocation = null;
		if (document != null) {
			OpenDocumentInWindow(document, mWinType, location);
		} else if (mWinType == 1) {
			new quabevio.melvovio.util.WaitAndLoadDocumentInTextEngine(this).execute((long) mWinType);
		}
	}

	private void hyperlinkClicked(HyperlinkTarget hyperlink) {
		if (hyperlink == null || mWebTextView == null) {
			return;
		}
		// Verse links open by the Bible setting (126): 0 in this window.
		if (hyperlink.type == 1 && SettingsManager.getInstance().readInt64(126, 0) != 0) {
			return;
		}
		ReadingLocation location = hyperlink.location;
		if (location == null && hyperlink.type == 1) {
			location = hyperlink.getVerseLocation();
		}
		if (location != null) {
			mWebTextView.ChangeLocation(location);
		}
	}

	// ---- selection

	public TextSelection getSelectionInfo() {
		return mWebTextView == null ? null : mWebTextView.GetCurrentSelectionInfo();
	}

	public String GetSelectedText() {
		if (mWebTextView == null) {
			return null;
		}
		OtString text = mWebTextView.GetSelectedText();
		return text == null ? null : text.value;
	}

	/** The selection formatted by the copy settings (night mode format: setting 1292). */
	public String GetSelectedTextWithOptions() {
		if (mWebTextView == null) {
			return null;
		}
		DisplaySettings settings = DisplaySettings.createDefault();
		settings.nightMode = SettingsManager.getInstance().readBool(1292, false);
		OtString text = mWebTextView.GetSelectedText(settings);
		return text == null ? null : text.value;
	}

	public ReadingLocation GetSelectedStartPosition() {
		return mWebTextView == null ? null : mWebTextView.GetSelectedStartPosition();
	}

	public ReadingLocation GetSelectedEndPosition() {
		return mWebTextView == null ? null : mWebTextView.GetSelectedEndPosition();
	}

	public void ClearSelection() {
		if (mWebTextView != null) {
			mWebTextView.ClearSelection();
		}
	}

	public void ClearTextSelection() {
		ClearSelection();
		if (mWebTextView != null) {
			mWebTextView.UpdateSelection(null);
		}
		TextSelectionQuickAction quickAction = mTextSelectionQuickAction;
		mTextSelectionQuickAction = null;
		if (quickAction != null) {
			quickAction.dismiss();
		}
	}

	public void setTextSelectionQuickAction(TextSelectionQuickAction quickAction) {
		mTextSelectionQuickAction = quickAction;
	}

	/** Adds a ribbon over the shown range, or removes the one found at the selection. */
	public void toggleRibbon() {
		if (mWebTextView == null) {
			return;
		}
		AnnotationManager annotationManager = AnnotationManager.getInstance();
		Annotation ribbon = annotationManager.findAnnotationAtSelection(mWebTextView);
		if (ribbon != null) {
			annotationManager.deleteAnnotation(ribbon);
			return;
		}
		otLocationRange range = mWebTextView.GetCurrentLocationRange();
		if (range != null) {
			ReadingLocation start = ReadingLocation.convertLocation(range.start);
			ReadingLocation end = ReadingLocation.convertLocation(range.end);
			String title = mDocument == null ? "" : mDocument.GetTitle();
			annotationManager.addNote(start, end, new OtString(title));
		}
	}

	// ---- accessors

	public long GetProductId() {
		return mWebTextView == null ? 0 : mWebTextView.GetProductId();
	}

	public int getmWinType() {
		return mWinType;
	}

	public AndroidWebTextView getWebTextView() {
		return mWebTextView;
	}

	public AbstractTextEngineWebView getWebView() {
		return mWebView;
	}

	public LibraryProduct getDocument() {
		return mDocument;
	}

	@Override
	public otLocationRange getCurrentRange() {
		return mWebTextView == null ? null : mWebTextView.GetCurrentLocationRange();
	}

	@Override
	public int getToolBarHeight() {
		return mToolbarView == null ? 0 : mToolbarView.getHeight();
	}

	// ---- bodies of the listeners and callbacks this fragment hands out

	/** A core notification of this view, on the UI thread. */
	public static void runDeferredUpdate(WebTextEngineFragment fragment, ComparableObject sender, String name, ComparableObject data) {
		if (fragment == null || name == null) {
			return;
		}
		switch (name) {
			case otWebTextView.WEB_TEXT_VIEW_PAGE_LOADED:
				fragment.pageLoaded();
				break;
			case otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED:
				fragment.hyperlinkClicked(ComparableObject.asType(data, HyperlinkTarget.class));
				break;
			case otWebTextView.WEB_TEXT_VIEW_GENERIC_CLICK:
				if (fragment.mWinType != 3) {
					UXEventBus.getDefault().post(new TextEngineClickEvent(fragment.mWinType));
				}
				break;
			default:
				break;
		}
	}

	/** Long press on the page: the web view makes its own text selection. */
	public static boolean handleLongClick(WebTextEngineFragment fragment, View view) {
		return false;
	}

	/** Toolbar back. */
	public static void handlePrimaryClick(WebTextEngineFragment fragment, View view) {
		if (fragment.getContainer() != null) {
			fragment.getContainer().pop(fragment);
		}
	}

	/** Toolbar options. */
	public static void handleSecondaryClick(WebTextEngineFragment fragment, View view) {
		PopupMenu menu = new PopupMenu(view.getContext(), view);
		showPopupMenu(menu, view);
	}

	/** Toolbar title: back to the top of the document. */
	public static void handleTertiaryClick(WebTextEngineFragment fragment, View view) {
		if (fragment.mWebTextView != null && fragment.mDocument != null) {
			fragment.mWebTextView.openDocument(fragment.mDocument, null);
		}
	}

	public static void showPopupMenu(PopupMenu menu, View view) {
		menu.show();
	}

	public static void handleViewClick(View view) {
		UXEventBus.getDefault().post(new TextEngineClickEvent(1));
	}

	/** The text the page returned for a script run on it. */
	public static void onTextResult(WebTextEngineFragment fragment, String result) {
		if (fragment != null && result != null && !"null".equals(result)) {
			fragment.handleCustomJavascriptEvent(result);
		}
	}

	public static Object computeResult(WebTextEngineFragment fragment) {
		return fragment.GetSelectedText();
	}

	/** Opens the product of the given id in the main window's engine. */
	public static void handleResult(Long productId) {
		WebTextEngineFragment engine = FragmentStackManager.Instance().getTextEngineFragment(1);
		if (engine != null && productId != null) {
			engine.OpenDocumentInWindow(otLibrary.getInstance().getDocument(productId), 1, null);
		}
	}

	/** Runs a script posted for the main window's page. */
	public static void handlePostedText(String text) {
		WebTextEngineFragment engine = FragmentStackManager.Instance().getTextEngineFragment(1);
		if (engine != null && text != null) {
			engine._runJavascriptOnPage(text);
		}
	}

	public static void onDialogClicked(WebTextEngineFragment fragment, DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public static void onDialogButtonClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	// ---- events on the UX bus

	/** Posted when a window's engine holds a new document. */
	public static class TextEngineDocumentSet {
		public final int windowId;
		public final boolean hasVerseData;

		public TextEngineDocumentSet(int windowId, boolean hasVerseData) {
			this.windowId = windowId;
			this.hasVerseData = hasVerseData;
		}
	}

	/** Posted when a window's engine goes away. */
	public static class TextEngineFinishing {
		public final int windowId;

		public TextEngineFinishing(int windowId) {
			this.windowId = windowId;
		}
	}

	/** Posted when the split window is linked to the main window. */
	public static class WindowLinked {
		public WindowLinked() {
		}
	}
}
