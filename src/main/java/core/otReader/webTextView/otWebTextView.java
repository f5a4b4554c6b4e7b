/*
 * Drives a web page that renders book content for one reader window: it chooses the book and block
 * range to show, builds javascript calls with WebScriptCalls and passes each one to
 * RunJavascriptOnPage. A move is two-phase. ChangeLocation converts and validates the target,
 * records it in history and stores it as mDestinationRange. ChangeLocationAsync then schedules a
 * LocationChangeHandler under a fresh cancel token. _doFullLocationChange and FetchContentImpl
 * pick block ranges for _injectContent to load. When the page reports what it shows,
 * _handleLocationUpdate drops the destination, stores mLocationRange, saves reading positions and
 * updates history. mLock guards most location, product, history-flag and search-hit state, while
 * _tasksLock guards the task runner and the running location change's token.
 */
package core.otReader.webTextView;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otBook.util.otWindowLocationRange;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.css.otCSSRule;
import core.otFoundation.css.otStylesheet;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.math.otMath;
import core.otFoundation.tasks.otTask;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.util.ContentFragmentException;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import unnamed.ActionDispatcher;
import unnamed.AnchorRefs;
import unnamed.AnchorRepository;
import unnamed.AnchorRowMapper;
import unnamed.Annotation;
import unnamed.AnnotationManager;
import unnamed.AppNavigator;
import unnamed.BaseXmlParser;
import unnamed.BlockCache;
import unnamed.BlockRepository;
import unnamed.Book;
import unnamed.BookComponentStore;
import unnamed.BookMetadata;
import unnamed.BooleanJsonValue;
import unnamed.CancelToken;
import unnamed.ChapterReader;
import unnamed.CollectionComponent;
import unnamed.ComparableObject;
import unnamed.ContentWordRangeHandler;
import unnamed.CopyFragment;
import unnamed.DailyReadingManager;
import unnamed.DailyReadingNode;
import unnamed.NavigationHistory;
import unnamed.DatabaseRecord;
import unnamed.DisplaySettings;
import unnamed.DocumentReader;
import unnamed.DRMLicenseRecord;
import unnamed.ElementList;
import unnamed.EpubDatabaseMigrator;
import unnamed.HandlerRegistry;
import unnamed.HashUtil;
import unnamed.Highlighter;
import unnamed.HistoryEvent;
import unnamed.HyperlinkTarget;
import unnamed.JsonArrayList;
import unnamed.JsonConvertible;
import unnamed.JsonValueNode;
import unnamed.JsonObjectWrapper;
import unnamed.LemmaLinkParser;
import unnamed.LibraryChangeListener;
import unnamed.LibraryChangedEventArgs;
import unnamed.LibraryProduct;
import unnamed.LocationChangeHandler;
import unnamed.LocationListener;
import unnamed.LocationResolver;
import unnamed.LongValue;
import unnamed.ManagedDataContext;
import unnamed.ManagedDataObject;
import unnamed.MarkerItem;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.OTStringLike;
import unnamed.ParsingFragment;
import unnamed.ReadXrefRecord;
import unnamed.PlaybackEventInvoker;
import unnamed.ProductComponents;
import unnamed.RandomIdentity;
import unnamed.RawValueMap;
import unnamed.ReadingLocation;
import unnamed.RecentTextLocation;
import unnamed.RectBox;
import unnamed.SelectionRange;
import unnamed.SettingsManager;
import unnamed.SettingsMap;
import unnamed.SpineBlock;
import unnamed.SpineItem;
import unnamed.SqliteDataContext;
import unnamed.SubscriptionSyncManager;
import unnamed.MultiTableRecord;
import unnamed.TextFont;
import unnamed.TextSelection;
import unnamed.TextViewProvider;
import unnamed.ThrottledTaskRunner;
import unnamed.TypedMap;
import unnamed.ScriptTask;
import unnamed.ReadRangesRecord;
import unnamed.ValueMarker;
import unnamed.VerseLocationMapper;
import unnamed.VerseRepository;
import unnamed.WaitableFlag;
import unnamed.WeakFileHolder;
import unnamed.WebScriptCalls;
import unnamed.WordBookmark;
import unnamed.WorkspaceTable;

/**
 * Implements the reader, location-listener, JSON and library-listener interfaces, so other views
 * can drive it through LocationChanged, the library can redirect it through OnLibraryChange and
 * ToJsonValue can describe it; settings, annotation, theme and install events reach
 * HandleNotification.
 */
public class otWebTextView extends ComparableObject implements DocumentReader, LocationListener, JsonConvertible, LibraryChangeListener
{
	public final static String DID_READ_TEXT = "DID_READ_TEXT" ;
	public final static String DID_VIEW_IMAGE = "DID_VIEW_IMAGE" ;

	/**
	 * Notification names posted through otNotificationCenter, mostly with the view as sender; the
	 * stage-two and single-stage location change names are the ones each LocationChangeHandler is
	 * registered for in ChangeLocationAsync.
	 */
	public static final String CHANGE_LOCATION_NOTIFICATION = "CHANGE_LOCATION_NOTIFICATION";
	public final static String MOUSE_OUT_NOTIFICATION = "WEB_TEXT_VIEW_MOUSE_OUT";
	public final static String MOUSE_OVER_NOTIFICATION = "WEB_TEXT_VIEW_MOUSE_OVER" ;
	public static final String WEB_TEXT_VIEW_ZOOM_IN = "WEB_TEXT_VIEW_ZOOM_IN";
	public static final String WEB_TEXT_VIEW_COPY_SELECTION = "WEB_TEXT_VIEW_COPY_SELECTION" ;
	public static final String WEB_TEXT_VIEW_CHANGE_LOCATION = "WEB_TEXT_VIEW_CHANGE_LOCATION" ;

	public static final String WEB_TEXT_VIEW_CLEARED_CONTENT = "WEB_TEXT_VIEW_CLEARED_CONTENT" ;
	public static final String WEB_TEXT_VIEW_CAN_GO_NEXT_SEARCH_HIT = "WEB_TEXT_VIEW_CAN_GO_NEXT_SEARCH_HIT" ;
	public static final String WEB_TEXT_VIEW_CAN_GO_PREVIOUS_SEARCH_HIT = "WEB_TEXT_VIEW_CAN_GO_PREVIOUS_SEARCH_HIT" ;

	public static final String WEB_TEXT_VIEW_DID_LOAD_FRAGMENT = "WEB_TEXT_VIEW_DID_LOAD_FRAGMENT" ;
	public static final String WEB_TEXT_VIEW_DID_OPEN_DOCUMENT = "WEB_TEXT_VIEW_DID_OPEN_DOCUMENT" ;
	public static final String WEB_TEXT_VIEW_DID_DELETE_OPEN_DOCUMENT = "WEB_TEXT_VIEW_DID_DELETE_OPEN_DOCUMENT" ;
	public static final String WEB_TEXT_VIEW_SELECTION_INFO = "WEB_TEXT_VIEW_SELECTION_INFO" ;
	public static final String WEB_TEXT_VIEW_PAGE_LOADED = "WEB_TEXT_VIEW_PAGE_LOADED" ;

	public static final String WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION = "WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION" ;
	public static final String WEB_TEXT_VIEW_IS_CHANGING_LOCATION = "WEB_TEXT_VIEW_IS_CHANGING_LOCATION" ;

	public static final String WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION = "WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION" ;
	public static final String WEB_TEXT_VIEW_SETTINGS_OVERRIDE_FONT_CHANGED = "WEB_TEXT_VIEW_SETTINGS_OVERRIDE_FONT_CHANGED" ;
	public static final String WEB_TEXT_VIEW_REQUEST_CONTENT = "WEB_TEXT_VIEW_REQUEST_CONTENT" ;

	public static final String WEB_TEXT_VIEW_HYPERLINK_CLICKED = "WEB_TEXT_VIEW_HYPERLINK_CLICKED" ;
	public static final String WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS = "WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS" ;
	public static final String WEB_TEXT_VIEW_HISTORY_EVENT = "WEB_TEXT_VIEW_HISTORY_EVENT" ;

	public static final String WEB_TEXT_VIEW_GENERIC_CLICK = "WEB_TEXT_VIEW_GENERIC_CLICK" ;
	public static final String WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION = "WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION" ;
	public static final String WEB_TEXT_VIEW_LOADED_CONTENT_RANGE = "WEB_TEXT_VIEW_LOADED_CONTENT_RANGE" ;
	public static final String WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE = "WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE" ;
	public static final String WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE = "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE" ;
	public static final String WEB_TEXT_VIEW_CONTENT_LOAD_ERROR = "WEB_TEXT_VIEW_CONTENT_LOAD_ERROR" ;
	public static final String WEB_TEXT_VIEW_LOG = "WEB_TEXT_VIEW_LOG" ;
	public static final String WEB_TEXT_VIEW_USER_FOCUS = "WEB_TEXT_VIEW_USER_FOCUS" ;

	public static final String WINDOW_LOCATION_UPDATE = "WINDOW_LOCATION_UPDATE" ;
	public static final String WINDOW_LOCATION_TITLE_UPDATE = "WINDOW_LOCATION_TITLE_UPDATE" ;

	/**
	 * Values kept in mScrollMode; SetScrollMode sends 'horizontal' to the page only for 2 and
	 * 'vertical' for every other value, including 0 or an unknown number.
	 */
	public final static int WEB_TEXT_VIEW_ORIENTATION_VERTICAL = 1 ;
	public final static int WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL = 2 ;

	/**
	 * Keys of the pipe-separated key:value string that GetDataStringForContentTab writes and
	 * InitFromDataString parses; the window type key is the literal text 'int', so both sides must
	 * use these constants rather than their own spelling.
	 */
	public static final String WS_DATA_PROD_ID = "ProdId" ;
	public static final String WS_DATA_WINDOW_TYPE = "int" ;

	public static final String WS_DATA_BLOCK_HASH = "BlockHash" ;
	public static final String WS_DATA_WORD_INDEX = "WordIndex" ;
	public static final String WS_DATA_WINDOW_ID = "WindowId" ;

	/* The window ID */
	protected long mWindowId ;
	/**
	 * The window type. It affects how the view behaves, e.g. which
	 * annotations it displays and whether it takes part in searches.
	 */
	protected int mWindowType ;

	/**
	 * The view's current scrolling orientation (one of the
	 * WEB_TEXT_VIEW_ORIENTATION_* values).
	 */
	protected int mScrollMode ;

	/**
	 * The target location range of the view. It is kept until the page reports
	 * its new location.
	 */
	protected otLocationRange mDestinationRange ;

	/**
	 * The product ID of the book which is currently loaded
	 */
	protected long mProductId ;

	/**
	 * Set when the view displays static content rather than a book location.
	 */
	protected boolean mStaticContent ;

	/**
	 * Cached answers of CanGoForward and CanGoBack; null means not computed yet. Each
	 * ChangeLocation overload that adds a history event clears both under mLock, so the next query
	 * asks the navigator again instead of reusing an answer from before the new event.
	 */
	protected BooleanJsonValue mCanGoForward ;
	protected BooleanJsonValue mCanGoBack ;
	/**
	 * Cancelation token of the location change which is currently running. A
	 * new location change or a reset of the task pool cancels it.
	 */
	protected CancelToken _locationChangeCancelation ;
	/**
	 * Guards mTaskManager and _locationChangeCancelation; ResetTaskPool, ChangeLocationAsync and
	 * HandleJavascriptEventFromPage take it, so a new location change and a reset cannot
	 * interleave their cancel and replace steps.
	 */
	protected Object _tasksLock = new Object() ;

	/**
	 * The location range last reported by the page.
	 */
	protected otLocationRange mLocationRange ;
	/**
	 * Last selection reported by the page through UpdateSelection; GetCurrentSelectionInfo reads
	 * it under mLock, and the selection getters below build on that read.
	 */
	protected TextSelection mSelectionInfo ;

	/* Font overrides */
	protected TextFont mSettingsOverrideFont ;
	/**
	 * For the Greek and Hebrew overrides only the size is applied: CustomizeSettingsCSS writes it
	 * to the rules under the font selector with a .greek or .hebrew suffix, and skips it when the
	 * stylesheet has no such rule.
	 */
	protected TextFont mSettingsOverrideGreekFont ;
	protected TextFont mSettingsOverrideHebrewFont ;

	/**
	 * Search hits are stored in this object for rendering when the page content
	 * is loaded
	 */
	protected ObjectList mSearchHitsToHighlight ;

	/**
	 * View insets from top and bottom
	 */
	protected int mTopInset ;
	/**
	 * Both insets start at -1 in the constructor; SetVerticalInset ignores a repeat of the current
	 * pair, and PageLoaded resends them only when one of them is positive.
	 */
	protected int mBottomInset ;

	/* The managers for the view that make work happen */
	protected MarkerItem _usageManager ;
	/**
	 * Declared as NavigationHistory but cast to AppNavigator at every use, so history, back and
	 * forward and location updates require an AppNavigator here; likewise _usageManager must be a
	 * SubscriptionSyncManager for LogReading, MarkImageUsage and UpdateUsageTimeouts.
	 */
	protected NavigationHistory _history ;

	/**
	 * Runs the tasks which handle events coming from the page's javascript.
	 */
	protected ThrottledTaskRunner mTaskManager ;

	/**
	 * Guards mDestinationRange, mLocationRange, mProductId, the history flags and
	 * mSearchHitsToHighlight, so readers on the page-event threads see whole updates.
	 */
	protected Object mLock = new Object() ;

	/**
	 * IDs of the first and last block the page holds, as reported to LoadedBlockRange;
	 * _doFullLocationChange zeroes them before a load, and annotation refreshes and the
	 * notification handlers act only while the first one is positive.
	 */
	protected long mStartContentBlockId ;
	protected long mEndContentBlockId ;

	/**
	 * Builds a view with window ID -1, window type -1 and no usage manager or history, so methods
	 * that cast those managers need a view that received them, as Create does.
	 */
	public otWebTextView() {
		this(-1L, -1, null, null);
	}

	/**
	 * The insets start at -1 so that the first real SetVerticalInset always differs, and
	 * ResetTaskPool creates the first task runner. The constructor does not register for
	 * notifications; Create does.
	 */
	public otWebTextView(long windowId, int windowType, MarkerItem usageManager, NavigationHistory history) {
		super();
		mWindowId = windowId;
		mWindowType = windowType;
		mTopInset = -1;
		mBottomInset = -1;
		this._usageManager = usageManager;
		this._history = history;
		this.ResetTaskPool();

	}

	/**
	 * Uses the shared SubscriptionSyncManager and AppNavigator instances as usage manager and
	 * history.
	 */
	public static otWebTextView Create(long windowId, int windowType) {
		return otWebTextView.Create(windowId, windowType, SubscriptionSyncManager.getInstance(), AppNavigator.getInstance());
	}

	/**
	 * Takes the instance from IoC.Graph(), overwrites its window ID, type and managers, then
	 * registers it for notifications, so views obtained here receive settings, annotation, theme
	 * and install events.
	 */
	public static otWebTextView Create(long windowId, int windowType, MarkerItem usageManager, NavigationHistory history) {
		otWebTextView result = IoC.Graph().getWebTextView() ;
		result.mWindowId = windowId ;
		result.mWindowType = windowType ;
		result._usageManager = usageManager ;
		result._history = history ;
		result.RegisterForNotifications() ;
		return result ;
	}

	/**
	 * Loads a fragment of HTML into the view as static content.
	 *
	 * @param html
	 */
	public void LoadHTMLFromDocument(LibraryProduct doc, OtString html) {
		// Static mode is set first so that SetDocument does not allow horizontal scrolling and the
		// location getters return null. The page is then cleared and the HTML is added as blocks 0
		// to 1 with no extras; SetDocument only acts when the product differs from the current
		// one.
		this.SetStaticContent(true);
		this.SetDocument(doc);
		this.ClearPageContent();
		this.RunJavascriptOnPage(WebScriptCalls.buildAddContent(html.value, 0L, 1L, null));
	}

	/**
	 * Calls webTextView.resetPage with an empty argument list; SetDocument and
	 * _doFullLocationChange rely on it to drop the old content before loading new blocks.
	 */
	public void ClearPageContent() {
		this.RunJavascriptOnPage(WebScriptCalls.buildCall(OtString.Join(".", "webTextView", "resetPage").value, ""));
	}

	/**
	 * Changes the location of the view. A location inside a volume of a book
	 * set is converted to the matching book set location first.
	 *
	 * @param aLocation
	 *            The location to change to.
	 * @param userIntendedChange
	 *            Posts the user focus notification when true.
	 * @param canAddToHistory
	 *            Adds the location to the window's history when true.
	 */
	public void ChangeLocation(ReadingLocation aLocation, boolean userIntendedChange, boolean canAddToHistory) {
		// A null location is rejected before any state changes, so a failed call leaves the
		// destination, history and task runner untouched.
		if (aLocation == null)
			throw new otArgumentNullException("loc") ;

		ReadingLocation newLoc = aLocation ;

		// If the location is for a volume of a book set convert it to a book set location
		long originalBookId = aLocation.productId ;
		// Only a product of document type 1 whose parent_bookset_id resolves to a book managed by
		// a BookComponentStore is converted into that book set's coordinates. A conversion that
		// returns null keeps the caller's location, and an unsupported location kind is only
		// logged.
		LibraryProduct doc = otLibrary.Instance().getProduct(originalBookId) ;
		if ((doc != null) && (doc.getDocumentType() == 1)) {
			Book book = otLibrary.Instance().getDocumentInfo(doc.getInt64AtColumnNamed("parent_bookset_id")) ;
			BookComponentStore setContainer = null ;
			if (book != null) {
				setContainer = ComparableObject.asType(book.getManager(), BookComponentStore.class) ;
			}
			if (setContainer != null) {
				// Word locations are tried before verse locations and those before block
				// locations, so a location that is several of these kinds is converted by the
				// first one that matches.
				otEPubWordLocation wordLoc = ComparableObject.asType(aLocation, otEPubWordLocation.class) ;
				otVerseLocation verseLoc = ComparableObject.asType(aLocation, otVerseLocation.class) ;
				otEPubLocation blockLoc = ComparableObject.asType(aLocation, otEPubLocation.class) ;
				ReadingLocation again = null ;
				if (wordLoc != null) {
					again = setContainer.convertWordLocation(wordLoc) ;
					if (again != null) {
						newLoc = again ;
					}
				} else if (verseLoc != null) {
					again = setContainer.convertVerseLocation(verseLoc) ;
					if (again != null) {
						newLoc = again ;
					}
				} else if (blockLoc != null) {
					again = setContainer.convertLocation(blockLoc) ;
					if (again != null) {
						newLoc = again ;
					}
				} else {
					otLogger.Instance().LogError(String.format(
							"Got unknown location type '%s' trying to convert location from volume %d to book set %d",
							aLocation.getClass().getName(), originalBookId, doc.getInt64AtColumnNamed("parent_bookset_id"))) ;
				}
			}
		}

		// A verse location with product 0 adopts the current book when that book has verse data,
		// so a bare reference opens in the book already shown instead of being treated as another
		// product.
		long currentBookId = this.GetProductId() ;
		if ((currentBookId != 0) && (newLoc.productId == 0) && (newLoc.getVerseLocation() != null)
				&& (this.GetEPubResource() != null) && (this.GetEPubResource().HasVerseData())) {
			newLoc.SetProductId(currentBookId) ;
		}

		// Cancelling the running location change and queued page events comes before the new
		// destination is stored, so a task from an older move cannot finish after the new range is
		// set.
		this.ResetTaskPool() ;
		otLocationRange range = null ;
		// The destination is a range whose start and end are both newLoc; GetCurrentLocationRange
		// returns it until _handleLocationUpdate clears it.
		synchronized (mLock) {
			mDestinationRange = null ;
			range = new otLocationRange(newLoc, newLoc) ;
			mDestinationRange = range ;
		}

		ReadingLocation loc = newLoc ;

		// A verse with a product is copied and the copy is normalized against that book's verse
		// index, so newLoc keeps its original form while loc carries the normalized one.
		otVerseLocation verse = ComparableObject.asType(newLoc, otVerseLocation.class) ;
		if ((verse != null) && (verse.productId > 0)) {
			otVerseLocation verseCopy = otVerseLocation.copy(verse) ;
			loc = verseCopy ;
			Book bible = otLibrary.Instance().getDocumentInfo(loc.productId);
			VerseRepository verseIndex = null ;
			if (bible != null) {
				verseIndex = bible.getVerseInfo() ;
			}
			if (verseIndex != null) {
				verseCopy.Normalize(verseIndex) ;
			}
		}

		// Another product is not validated here, because _validateLocation resolves against the
		// book already loaded. The location goes straight to ChangeLocationAsync, and a
		// LocationResolver task starts for that product. Only the same-book branch posts the user
		// focus notification.
		if (loc.productId != currentBookId) {
			if (canAddToHistory) {
				((AppNavigator) _history).addLocationEvent(loc, this.GetWindowId(), this.GetWindowType()) ;
				synchronized (mLock) {
					mCanGoForward = null ;
					mCanGoBack = null ;
				}
			}

			this.ChangeLocationAsync(loc) ;

			otTask.Run(new LocationResolver(loc.productId, 6));

		} else if ((this.GetDocument() != null) && (this.GetEPubResource() != null)) {

			// In the same book an unresolvable location throws otException before history changes.
			// If no document or book is loaded, neither branch runs and only the is-changing
			// notification is posted.
			newLoc = this._validateLocation(loc) ;
			if (newLoc == null) {
				throw new otException("Invalid location for otWebTextView") ;
			}

			if (canAddToHistory) {
				((AppNavigator) _history).addLocationEvent(newLoc, this.GetWindowId(), this.GetWindowType()) ;
				synchronized (mLock) {
					mCanGoForward = null ;
					mCanGoBack = null ;
				}
			}

			if (userIntendedChange) {
				otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_USER_FOCUS);
			}

			this.ChangeLocationAsync(newLoc) ;
		}

		// Posted with newLoc. On the other-book path this is the converted location before
		// normalization, not loc; on the same-book path it is the validated location.
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_IS_CHANGING_LOCATION, newLoc);
	}

	/**
	 * Changes the location and adds it to the history without posting the
	 * user focus notification.
	 *
	 * @param aLocation
	 */
	@Override
	public void ChangeLocation(ReadingLocation aLocation) {
		// Adds history but never posts user focus; InitFromDataString, OnLibraryChange and the
		// notes-anchor jump move the view through it.
		this.ChangeLocation(aLocation, false, true) ;
	}

	/**
	 * Loads a fragment into the view.
	 *
	 * @param loc
	 * @param userIntendedChange
	 *            Posts the user focus notification when true.
	 * @param canAddToHistory
	 *            Adds the fragment to the window's history when true.
	 */
	public void ChangeLocation(ValueMarker loc, boolean userIntendedChange, boolean canAddToHistory) {
		// loc must be a ParsingFragment, which renders itself into this view. The history data
		// event is added before rendering, and neither the destination nor the reported location
		// range is touched.
		if (canAddToHistory) {
			((AppNavigator) this._history).addDataEvent(loc, this.GetWindowId(), this.GetWindowType());
			synchronized (mLock) {
				mCanGoForward = null ;
				mCanGoBack = null ;
			}
		}

		if (userIntendedChange) {
			otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_USER_FOCUS);
		}

		((ParsingFragment)loc).renderToView(this);

		// Posted after renderToView returns; an exception thrown while rendering skips it.
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_LOAD_FRAGMENT);
	}

	/**
	 * A stored location takes precedence over stored data, and both paths run with user focus and
	 * history on. A null event, which GoBack and GoForward pass when no neighbour exists, does
	 * nothing.
	 */
	public void ChangeLocation(HistoryEvent event) {
		if (event != null) {
			ReadingLocation loc = event.GetLocation() ;
			if (loc != null) {
				this.ChangeLocation(loc, true, true) ;
			} else {
				MultiTableRecord rec = event.getTargetEvent() ;
				if (rec != null) {
					ValueMarker storedData = rec.GetStoredData() ;
					if (storedData != null) {
						this.ChangeLocation(storedData, true, true) ;
					}
				}
			}
		}
	}

	/**
	 * The verse path needs a start verse (startVerse, or endVerse when that is null) and
	 * event.verse, which serves as the end; event.kind becomes the flags. In every other case the
	 * word range of the event is forwarded.
	 */
	@Override
	public void LocationChanged(SelectionRange event) {
		if (event == null) {
			return ;
		}
		otVerseLocation startVerse = event.startVerse ;
		if (startVerse == null) {
			startVerse = event.endVerse ;
		}
		if (startVerse != null) {
			otVerseLocation endVerse = event.verse ;
			if (endVerse != null) {
				this.LocationChanged(startVerse, endVerse, event.kind) ;
				return ;
			}
		}
		this.LocationChanged(event.startWord, event.endWord) ;
	}

	/**
	 * Follows a verse location change of another view when the first flag bit
	 * is set.
	 */
	public void LocationChanged(otVerseLocation start, otVerseLocation end, int flags) {
		// Bit 1 of flags must be set: kind 3 is followed, kind 2 is ignored. A view without a
		// loaded book ignores the event.
		if ((start == null) || ((flags & 1) != 1)) {
			return ;
		}
		Book epub = this.GetEPubResource() ;
		if (epub == null) {
			return ;
		}

		ReadingLocation current = this.GetCurrentStartLocation() ;
		otEPubWordLocation currentWord = null ;
		if (current != null) {
			currentWord = current.getWordLocation() ;
		}
		SpineBlock block = null ;
		if (currentWord != null) {
			block = currentWord.getItem() ;
		}
		String sectionName = null ;
		if (block != null) {
			SpineItem section = block.getSpineItem() ;
			DatabaseRecord sectionRecord = section ;
			sectionName = (sectionRecord != null) ? sectionRecord.GetString("name") : null ;
		}
		// The name of the spine item the view currently starts in selects the verse index used for
		// mapping; without a current word location or section name, 'main' is used.
		String sectionKey = (sectionName == null) ? "main" : sectionName ;
		Book startBook = otLibrary.Instance().getDocumentInfo(start.productId) ;
		VerseLocationMapper mapper = new VerseLocationMapper(sectionKey, start, startBook, end) ;

		otVerseLocation destination = null ;
		boolean mapped = false ;
		// Inside a book set the location is mapped through the volume that is shown
		if ((epub.parentBook != null) && (currentWord != null)) {
			// The view's current word location is converted to a volume location, and the volume
			// is used only if the book set lists it as an enabled component whose verse index for
			// that section contains the start verse's book; otherwise the displayed book is used.
			BookComponentStore setContainer = ComparableObject.asType(epub.getManager(), BookComponentStore.class) ;
			ReadingLocation volumeLoc = null ;
			if (setContainer != null) {
				volumeLoc = setContainer.loadWordLocation(currentWord) ;
			}
			ProductComponents bookSet = otLibrary.Instance().getCollection(epub.GetProductId()) ;
			CollectionComponent entry = null ;
			if ((bookSet != null) && (volumeLoc != null)) {
				entry = bookSet.getComponent(volumeLoc.productId) ;
			}
			if ((entry != null) && (!entry.IsDisabled())) {
				Book volume = otLibrary.Instance().getDocumentInfo(volumeLoc.productId) ;
				VerseRepository verseIndex = null ;
				if (volume != null) {
					verseIndex = volume.loadVerseInfo(sectionKey) ;
				}
				if ((verseIndex != null) && (verseIndex.hasBook(start.book))) {
					destination = mapper.invoke(volume) ;
					mapped = true ;
				}
			}
		}
		if (!mapped) {
			destination = mapper.invoke(epub) ;
		}
		// A mapped verse moves the view without user focus or history, so following another view
		// leaves this window's history unchanged.
		if (destination != null) {
			this.ChangeLocation(destination, false, false) ;
			return ;
		}

		// When no verse maps, the word locations of the start and end verses are tried instead,
		// and only when both exist.
		otEPubWordLocation startWord = start.getWordLocation() ;
		otEPubWordLocation endWord = null ;
		if (end != null) {
			endWord = end.getWordLocation() ;
		}
		if ((startWord != null) && (endWord != null)) {
			this.LocationChanged(startWord, endWord) ;
		}
	}

	/**
	 * When the view shows the notes section it moves to the first anchor
	 * referenced within the given word range.
	 */
	public void LocationChanged(otEPubWordLocation start, otEPubWordLocation end) {
		// Ranges in other products are ignored. The range must not start with a null location.
		if (start.productId != this.GetProductId()) {
			return ;
		}
		Book epub = this.GetEPubResource() ;
		if (epub == null) {
			return ;
		}

		ReadingLocation current = this.GetCurrentStartLocation() ;
		ReadingLocation destination = null ;
		otEPubWordLocation currentWord = null ;
		if (current != null) {
			currentWord = current.getWordLocation() ;
		}
		SpineBlock block = null ;
		if (currentWord != null) {
			block = currentWord.getItem() ;
		}
		DatabaseRecord sectionRecord = null ;
		SpineItem section ;
		if ((block != null) && ((section = block.getSpineItem()) != null)) {
			sectionRecord = section ;
		}
		// Only a view currently inside the section named 'notes' reacts: it jumps to the first
		// anchor reference inside the given word range.
		if ((sectionRecord != null)
				&& ((sectionRecord.GetString("name") == "notes") || (StringUtils.equals(sectionRecord.GetString("name"), "notes")))) {
			AnchorRepository anchors = epub.getLexiconIndex() ;
			ObjectArray refs ;
			if (anchors == null) {
				refs = null ;
			} else if (end == null) {
				refs = new ObjectArray(AnchorRefs.class, 0) ;
			} else {
				// Selects rows from (start block, start word) through (end block, end word)
				// inclusive. For example, start 10:5 and end 12:3 keep block 10 from word 5, all
				// of block 11 and block 12 up to word 3. Ordering by block_id and word_id makes
				// element 0 the earliest anchor.
				String where = String.format("        ((%1$s = %2$d AND %3$s >= %4$d) OR %1$s > %2$d)         AND ((%1$s = %5$d AND %3$s <= %6$d) OR %1$s < %5$d)     ",
						"block_id", Long.valueOf(start.getBlockId()), "word_id", Long.valueOf(start.offset),
						Long.valueOf(end.getBlockId()), Long.valueOf(end.offset)) ;
				String orderBy = String.format("%1$s, %2$s", "block_id", "word_id") ;
				SqliteDataContext context = (SqliteDataContext) anchors.database ;
				refs = context.GetEntities(AnchorRefs.class, context.Query("anchor_refs", where, null, orderBy), new AnchorRowMapper(anchors, 1)) ;
			}
			AnchorRefs anchor = null ;
			if ((refs != null) && (refs.length > 0)) {
				anchor = (AnchorRefs) refs.elements[0] ;
			}
			if (anchor != null) {
				destination = anchor.getAnchorRef().GetLocation() ;
			}
			if (destination != null) {
				// This jump goes through the one-argument ChangeLocation, so it is added to
				// history, unlike the verse-follow path above.
				this.ChangeLocation(destination) ;
			}
		}
	}

	// Finds the location to open a document at when it is newly opened in a view.
	public static ReadingLocation GetInitialDocumentOpenLocation(LibraryProduct doc,
			otWebTextView forView) {
		// doc must not be null, because its content is read first.
		ReadingLocation loc = null ;
		Book epub = doc.getContent() ;
		// For books with verse data the sources tried, in order, are: the verse shown in forView,
		// the verse in the manager's view for window type 1, the document's saved location, the
		// device's last read location, and finally new otVerseLocation(id, 43, 1, 0, 1). Other
		// documents use their saved location, or word 0 of block 1.
		if ((epub != null) && (epub.HasVerseData())) {

			// first look for a verse location in the forView, most situations will get
			// the right result from this.
			loc = otWebTextView.GetVerseFromTextView(epub, forView) ;

			if (loc == null) {
				loc = otWebTextView.GetVerseFromTextView(epub,
						otWebTextViewManager.Instance().GetWebTextViewForType(1));
			}

			// Use the document's last read location.
			if (loc == null) {
				loc = doc.getLocation() ;
			}

			// Use the last read bible location.
			if (loc == null) {
				RecentTextLocation recent = RecentTextLocation.getOrCreateForDevice() ;
				if (recent != null) {
					loc = recent.GetLocation() ;
				}
			}

			// Fall back to a fixed starting verse.
			if (loc == null) {
				loc = new otVerseLocation(doc.GetObjectId(), 43, 1, 0L, 1) ;
			}

		} else {
			loc = doc.getLocation();

			if (loc == null) {
				loc = otEPubWordLocation.create(doc.GetObjectId(), 1L, 0L) ;
			}
		}

		// The product ID is overwritten even on locations taken from other views or the
		// recent-location record, so the result always targets doc.
		loc.SetProductId(doc.GetObjectId()) ;

		return loc ;
	}

	public static otVerseLocation GetVerseFromTextView(Book epub,
			otWebTextView forView) {
		// Returns null unless the target book and the book shown in forView both have verse data.
		// forView's start verse is used when the target's index contains it. Otherwise the verses
		// between forView's start and end are walked in the source book's order, and the first one
		// the target contains becomes the result, with word 0.
		otVerseLocation destinationVerseLoc = null ;

		VerseRepository srcVerseIndex = null ;
		if ((epub != null) && (forView != null) && (epub.HasVerseData())) {
			srcVerseIndex = epub.getVerseInfo() ;

			LibraryProduct srcDoc = forView.GetDocument() ;
			Book srcEpub = null ;
			if (srcDoc != null) {
				srcEpub = srcDoc.getContent() ;
			}

			if ((srcEpub != null) && (srcVerseIndex != null) && (srcEpub.HasVerseData())) {
				VerseRepository bibleOrderVerseIndex = srcEpub.getVerseInfo() ;
				ReadingLocation loc = null ;

				loc = forView.GetCurrentStartLocation() ;
				otVerseLocation verseLoc = null ;
				if (loc != null) {
					verseLoc = loc.getVerseLocation() ;
				}
				if ((verseLoc != null) && (srcVerseIndex.containsLocation(verseLoc))) {
					destinationVerseLoc = new otVerseLocation(epub.GetProductId(), verseLoc.book,
						verseLoc.chapter, 0L, verseLoc.verse) ;
				} else {
					loc = forView.GetCurrentEndLocation() ;

					otVerseLocation startVerse = verseLoc ;
					otVerseLocation endVerse = null ;
					if (loc != null) {
						endVerse = loc.getVerseLocation() ;
					}

					// The loop expects getLocationsInRange to hold otVerseLocation items in an
					// ArrayList. For example, over 2:1 to 2:5, if the target lacks 2:1 and 2:2,
					// the result is 2:3.
					for (otVerseLocation candidate : (ArrayList<otVerseLocation>) bibleOrderVerseIndex.getLocationsInRange(startVerse, endVerse).items) {
						if (srcVerseIndex.containsLocation(candidate)) {
							destinationVerseLoc = new otVerseLocation(epub.GetProductId(), candidate.book,
									candidate.chapter, 0L, candidate.verse) ;
							break;
						}
					}
				}
			}
		}

		return destinationVerseLoc ;
	}

	/**
	 * The cache is served under mLock. Otherwise back is possible when the window's current
	 * history event has a parent, and the result is cached. The navigator query runs outside the
	 * lock, so two callers may both compute it.
	 */
	public boolean CanGoBack() {
		synchronized (mLock) {
			if (mCanGoBack != null) {
				return mCanGoBack.value ;
			}
		}

		boolean result = false ;
		HistoryEvent event = ((AppNavigator) _history).getEventForWindow(this.GetWindowId()) ;
		if ((event != null) && (event.getParentEvent() != null)) {
			result = true ;
		}

		synchronized (mLock) {
			mCanGoBack = null ;
			mCanGoBack = new BooleanJsonValue(result) ;
		}
		return result ;
	}

	/**
	 * Same scheme as CanGoBack, except that forward is possible when the window's current history
	 * event has a child.
	 */
	public boolean CanGoForward() {
		synchronized (mLock) {
			if (mCanGoForward != null) {
				return mCanGoForward.value ;
			}
		}

		boolean result = false ;
		HistoryEvent event = ((AppNavigator) _history).getEventForWindow(this.GetWindowId()) ;
		if ((event != null) && (event.getChildEvent() != null)) {
			result = true ;
		}

		synchronized (mLock) {
			mCanGoForward = null ;
			mCanGoForward = new BooleanJsonValue(result) ;
		}
		return result ;
	}

	public void ChangeLocationAsync(ReadingLocation loc) {
		// The new token replaces and cancels the previous one under _tasksLock, so only the newest
		// location change keeps a live token.
		CancelToken cancelationToken = new CancelToken() ;

		synchronized (_tasksLock) {
			if (_locationChangeCancelation != null) {
				_locationChangeCancelation.RequestCancel() ;
			}
			_locationChangeCancelation = cancelationToken ;
		}

		// The handler refers to the view through a WeakFileHolder and starts with no full
		// location, an unset WaitableFlag and a random GUID. It is registered for both
		// location-change notifications before its task is started.
		LocationChangeHandler handler = new LocationChangeHandler() ;
		handler.pageHolder = new WeakFileHolder(this) ;
		handler.fullLocation = null ;
		handler.waiter = new WaitableFlag(false) ;
		handler.pendingLocation = loc ;
		handler.guid = new RandomIdentity().uuid.toString() ;

		otNotificationCenter.Instance().Register(handler, WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE, WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE);

		// The dispatcher task runs under the new token, which a later ChangeLocationAsync or
		// ResetTaskPool cancels.
		ActionDispatcher taskDispatcher = new ActionDispatcher(handler, 29) ;
		otTask.Run(taskDispatcher, cancelationToken) ;
	}

	/**
	 * Only clears the selection on the page; mSelectionInfo keeps its last value until the page
	 * reports a new one through UpdateSelection.
	 */
	public void ClearSelection() {
		this.RunJavascriptOnPage(new OtString(
									"document.getSelection().removeAllRanges();"));
	}

	public void CustomizeSettingsCSS(otStylesheet aSheet) {
		float sideMargin = this.GetSideMargin() ;
		// With the default GetSideMargin of 0 no rule is added. For a margin of 0.25, width =
		// min(1 - 0.5, 1) = 0.5, written as '50%' with auto left and right margins, so the
		// container is centered.
		if (sideMargin > 0.0f) {
			otCSSRule cssRule = new otCSSRule(".bookContentContainer") ;
			float sideMarginPercentage = (float) otMath.min(1.0f - (sideMargin * 2.0f), 1.0) ;
			cssRule.SetProperty("margin-left", "auto") ;
			cssRule.SetProperty("margin-right", "auto") ;
			cssRule.SetProperty("width",
					String.format("%1$.0f%%", new Object[] {(sideMarginPercentage * 100.0f)})) ;
			aSheet.AddRule(cssRule) ;
		}

		// add font overrides if any have been specified
		if (mSettingsOverrideFont != null) {
			// The main override writes both size, for example 12 as '12pt', and font family to the
			// rule found for the font selector; that rule must exist. The Greek and Hebrew rules
			// below are checked for null.
			otCSSRule rule = aSheet.GetRuleWithSelector(otStylesheet.GetFontSelector()) ;
			rule.SetProperty("font-size",
					OtString.format("%1$dpt", Integer.valueOf(this.mSettingsOverrideFont.size)).value) ;
			rule.SetProperty("font-family", this.mSettingsOverrideFont.face) ;
		}

		OtString fontSelector = otStylesheet.GetFontSelector() ;
		if (mSettingsOverrideGreekFont != null) {
			otCSSRule rule = aSheet.GetRuleWithSelector(fontSelector.value + " .greek") ;
			if (rule != null) {
				rule.SetProperty("font-size", OtString.format("%1$dpt" ,
							Integer.valueOf(mSettingsOverrideGreekFont.size)).value) ;
			}
		}

		if (mSettingsOverrideHebrewFont != null) {
			otCSSRule rule = aSheet.GetRuleWithSelector(fontSelector.value + " .hebrew") ;

			if (rule != null) {
				rule.SetProperty("font-size", OtString.format("%1$dpt" ,
						Integer.valueOf(mSettingsOverrideHebrewFont.size)).value);
			}
		}
	}

	/**
	 * Sends the book's styles and scripts under the style ID 'book_style' with the reload flag
	 * set; without a loaded book nothing is sent.
	 */
	public void EnsureDocumentCSSAndJavascriptIsLoaded() {
		Book epub = this.GetEPubResource() ;
		if (epub != null) {
			String cssAndJs = epub.getStyles() ;
			OtString squashedCssAndJs = new OtString(cssAndJs) ;
			OtString styleId = new OtString("book_style") ;
			OtString script = WebScriptCalls.buildCssReady(squashedCssAndJs,
					styleId, true);
			this.RunJavascriptOnPage(script);
		}
	}

	/**
	 * prevLastBlock becomes FetchContentImpl's aFirstBlockID and nextStartBlock its aLastBlockID.
	 * Static content never fetches.
	 */
	public void FetchContent(long prevLastBlock, long nextStartBlock, CancelToken cancelationToken) {
		if (mStaticContent) {
			return ;
		}

		// A token cancelled before the call skips the fetch entirely; no done-fetching call is
		// sent to the page.
		if (cancelationToken.cancelled.get()) {
			return ;
		}

		// An otException becomes webTextView.doneFetchingContent unless the token was cancelled
		// meanwhile, so the page does not keep waiting on a failed fetch; other exceptions
		// propagate.
		try {
			this.FetchContentImpl(prevLastBlock, nextStartBlock, cancelationToken) ;
		} catch (otException ex) {
			if (cancelationToken.cancelled.get()) {
				return ;
			}
			this.RunJavascriptOnPage(new OtString("webTextView.doneFetchingContent();"));
		}
	}

	/**
	 * Loads the content following aLastBlockID or, failing that, the content
	 * preceding aFirstBlockID.
	 *
	 * @param aFirstBlockID
	 * @param aLastBlockID
	 * @param cancelationToken
	 */
	public void FetchContentImpl(long aFirstBlockID, long aLastBlockID, CancelToken cancelationToken) {
		Book currentBook = this.GetEPubResource();

		if (currentBook == null) {
			return ;
		}

		BlockRepository blockProvider = currentBook.getDocumentIndex();
		if (blockProvider == null) {
			return ;
		}
		long startBlockID = -1;
		SpineBlock startBlock = null;

		long wordsPerWindow = 0;

		// Forward loading: the block after aLastBlockID (findBlockAtOffset(1)) starts the range.
		// The end is reached by advancing that block's own word count plus one screen of words;
		// for a 300-word block and 1000 words per screen, that is 1300 words. Without an end
		// record, only the start block is loaded.
		if (aLastBlockID > 0) {
			startBlock = blockProvider.getBlock(aLastBlockID);
			if (startBlock != null) {
				startBlock = startBlock.findBlockAtOffset(1L);
			}

			if (startBlock != null) {
				// Checked again before the word walk and content load, so a move cancelled during
				// the block lookup loads nothing.
				if (cancelationToken.cancelled.get()) {
					return ;
				}
				// load roughly what a single window of this view would display
				wordsPerWindow = otWebTextViewManager.Instance().GetApproximateWordsPerScreen(mWindowType);
				DatabaseRecord endBlockRec = startBlock.advanceByWords(startBlock.GetInt64("word_count") + wordsPerWindow);
				startBlockID = startBlock.GetObjectId();
				long endBlockID = (endBlockRec != null) ? endBlockRec.GetObjectId() : startBlockID;

				this._injectContent(currentBook.GetProductId(), startBlockID, endBlockID, cancelationToken);

				return;
			}
		}
		// Otherwise load the content preceding aFirstBlockID
		if (aFirstBlockID > 0) {
			// Backward loading: from the block before aFirstBlockID, the start moves back one
			// screen of words and the end is that preceding block. If that walk finds no record,
			// only the preceding block is loaded.
			startBlock = blockProvider.getBlock(aFirstBlockID);
			if (startBlock != null) {
				startBlock = startBlock.findBlockAtOffset(-1L);
			}

			if (startBlock != null) {
				if (cancelationToken.cancelled.get()) {
					return ;
				}
				wordsPerWindow = otWebTextViewManager.Instance().GetApproximateWordsPerScreen(mWindowType);
				DatabaseRecord startBlockRec = startBlock.advanceByWords(-wordsPerWindow);
				startBlockID = (startBlockRec != null) ? startBlockRec.GetObjectId() : startBlock.GetObjectId();
				long endBlockID = startBlock.GetObjectId();
				this._injectContent(currentBook.GetProductId(), startBlockID, endBlockID, cancelationToken);
				return;
			}
		}

		// Nothing more can be loaded; tell the page that fetching is done.
		this.RunJavascriptOnPage(new OtString("webTextView.doneFetchingContent();"));
	}

	public int GetBottomInset() {
		return mBottomInset ;
	}

	/**
	 * Returns a set of content flags derived from the categories of the
	 * current document. Without categories the base flag is returned.
	 *
	 * @return A flag set describing the type of content of the document.
	 */
	public int GetContentFlags() {
	    ManagedDataObject aDocument = this.GetDocument() ;
	    // Creates and initializes the shared WorkspaceTable on first use, even when there is no
	    // document.
	    if (WorkspaceTable.instance == null) {
	        (WorkspaceTable.instance = new WorkspaceTable()).InitContextManager(false, false);
	    }
	    // Bit 15 (0x8000) is always set; without a document, or with user_categories of 0, it is
	    // the whole result.
	    int result = 1 << 15;

	    if (aDocument == null) {
	        return result;
	    }

	    long categories = aDocument.getInt64AtColumnNamed("user_categories");
	    if (categories == 0) {
	        return result;
	    }

	    // Any of category bits 0x2, 0x200 or 0x1000 sets 0x1, and each later test ORs in one more
	    // bit. For example, categories 0x2 | 0x80 give 0x8000 | 0x1 | 0x80 = 0x8081, and
	    // categories 0x10 alone give 0x8020.
	    if (((categories & 0x2L) != 0)
	        || ((categories & 0x200L) != 0)
	        || ((categories & 0x1000L) != 0)) {
	        result = (1 << 15) | 0x1;
	    }
	    if ((categories & 0x4L) != 0) {
	        result |= 0x2;
	    }
	    if ((categories & 0x800L) != 0) {
	        result |= 0x4;
	    }
	    if ((categories & 0x1L) != 0) {
	        result |= 0x8;
	    }
	    if (((categories & 0x20L) != 0)
	        || ((categories & 0x2000L) != 0)) {
	        result |= 0x10;
	    }
	    if (((categories & 0x10L) != 0)
	        || ((categories & 0x40L) != 0)) {
	        result |= 0x20;
	    }
	    if ((categories & 0x10000L) != 0) {
	        result |= 0x40;
	    }
	    if ((categories & 0x80L) != 0) {
	        result |= 0x80;
	    }
	    if ((categories & 0x8000L) != 0) {
	        result |= 0x100;
	    }
	    if ((categories & 0x8L) != 0) {
	        result |= 0x200;
	    }

	    return result;
	}

	/**
	 * Returns the end of the pending destination while a move is under way, otherwise the end of
	 * the page's last report; null for static content or before any location exists.
	 */
	@Override
	public ReadingLocation GetCurrentEndLocation() {
		if (mStaticContent)
			return null;

		otLocationRange currentRange = this.GetCurrentLocationRange();

		if (currentRange != null) {
			return ((currentRange.end)) ;
		} else {
			return null ;
		}
	}

	public long GetCurrentFirstBlockID() {
		return mStartContentBlockId ;
	}

	public long GetCurrentLastBlockID() {
		return mEndContentBlockId ;
	}

	/**
	 * Returns the destination range of a pending location change if there is
	 * one, otherwise the location range last reported by the page. Views with
	 * static content have no location range.
	 *
	 * @return The current or the destination range of the view
	 */
	public otLocationRange GetCurrentLocationRange() {
		if (mStaticContent)
			return null ;

		synchronized(mLock) {
			// The destination is cleared only by _handleLocationUpdate or replaced by a new
			// ChangeLocation, so a destination whose page never reports back stays the answer.
			otLocationRange destination = mDestinationRange;
			if (destination != null) {
				return destination;
			}
			return mLocationRange;
		}
	}

	/**
	 * This will return the current selection info set by the view's javascript
	 * code.
	 *
	 * @return
	 */
	public TextSelection GetCurrentSelectionInfo() {
		TextSelection selection;
		// Read under mLock; UpdateSelection replaces the field as a whole, so callers get one
		// complete TextSelection.
		synchronized (mLock) {
			selection = mSelectionInfo;
		}
		return selection;
	}

	@Override
	public ReadingLocation GetCurrentStartLocation() {
		if (mStaticContent) {
			return null;
		}

		otLocationRange currentRange = this.GetCurrentLocationRange();

		if (currentRange != null) {
			return ((currentRange.start)) ;
		}

		return null;
	}

	/**
	 * Returns a data string describing the view's window type and current
	 * location.
	 *
	 * @return
	 */
	public OtString GetDataStringForContentTab() {
		// Produces, for example, 'Class:<class
		// name>|int:1|ProdId:42|BlockHash:<hash>|WordIndex:7'. ProdId appears only for positive
		// product IDs, and the hash and word index only when the start resolves to a word
		// location.
		MutableText retval = MutableText.format("Class:%1$s", this.getClass().getName()) ;

		retval.appendFormat("|%1$s:%2$d", otWebTextView.WS_DATA_WINDOW_TYPE, this.mWindowType);
		long productId = GetProductId() ;
		if (productId > 0) {
			retval.appendFormat("|%1$s:%2$d", otWebTextView.WS_DATA_PROD_ID, productId);
		}

		// Attempt to get a location object from the current view.
		ReadingLocation loc = null ;
		otLocationRange range = this.GetCurrentLocationRange() ;
		if (range != null) {
			loc = ((range.start)) ;
		}

		otEPubWordLocation bookmark = null ;
		if (loc != null) {
			bookmark = ComparableObject.asType(loc, otEPubWordLocation.class) ;
			if (bookmark == null) {
				bookmark = loc.getWordLocation();
			}
		}

		if (bookmark != null) {
			SpineBlock block = bookmark.getItem() ;
			if (block != null) {
				// A block with hash '0' or no words is replaced by the next block, so the saved
				// hash names a block with content; the word index still comes from the original
				// location.
				if ((block.GetString("hash") == "0") || (StringUtils.equals(block.GetString("hash"), "0")) || (block.GetInt64("word_count") == 0)) {
					block = block.findBlockAtOffset(1L) ;
				}
			}
			if (block != null) {
				retval.appendFormat("|%1$s:%2$s", otWebTextView.WS_DATA_BLOCK_HASH, block.GetString("hash")) ;
				retval.appendFormat("|%1$s:%2$d", otWebTextView.WS_DATA_WORD_INDEX, bookmark.offset);
			}
		}

		return new OtString(retval) ;
	}

	/**
	 * Returns the document which this view has loaded or null if there isn't
	 * one.
	 */
	@Override
	public LibraryProduct GetDocument() {
		// Looked up in the library on each call from mProductId, so it is null while the ID is -1
		// or 0 or the product is no longer in the library.
		return otLibrary.Instance().getProduct(GetProductId());
	}

	/**
	 * Returns the Book of the loaded document or null if there isn't one.
	 */
	public Book GetEPubResource() {
		return otLibrary.Instance().getDocumentInfo(this.GetProductId()) ;
	}

	public OtString GetNameForContentTab() {
		// Without a document the name is 'window_' plus the window ID, for example 'window_5'.
		LibraryProduct doc = this.GetDocument();
		if (doc != null) {
			return new OtString(doc.GetTitle()) ;
		} else {
			return OtString.format("window_%d", this.mWindowId) ;
		}
	}

	/**
	 * Returns the names of the notifications which update the view's data.
	 */
	public ObjectList GetNotificationsWhichUpdateData() {
		// Only WINDOW_LOCATION_UPDATE is listed; the title update notification is not.
		ElementList result = new ElementList() ;
		result.add(new OtString(otWebTextView.WINDOW_LOCATION_UPDATE)) ;
		return result ;
	}

	@Override
	public long GetProductId() {
		// Read under mLock because SetDocument writes mProductId under the same lock.
		synchronized (mLock) {
			return mProductId ;
		}
	}

	public int GetScrollMode() {
		return mScrollMode ;
	}

	public RectBox GetSelectedClientPosition() {
		RectBox position = null ;
		TextSelection info = this.GetCurrentSelectionInfo() ;
		if (info != null) {
			position = info.clientPosition ;
		}
		return position ;
	}

	public ReadingLocation GetSelectedEndPosition() {
		ReadingLocation loc = null ;

		TextSelection info = this.GetCurrentSelectionInfo() ;
		if ((info != null) && (info.range != null)) {
			loc = (info.range.end) ;
		}

		return loc ;
	}

	/**
	 * Returns the current selection as a copy fragment.
	 *
	 * @param settings
	 *            The settings for the fragment; may be null.
	 *
	 * @return A fragment for the current selection, or null if there is no
	 *         usable selection.
	 */
	public CopyFragment GetSelectedFragment(DisplaySettings settings) {
		// A fragment needs a selection with text, and either a loaded book or static content. For
		// static content it is built even without a range, using product -1. For a book, both
		// range ends must exist and the book's product ID is used.
		TextSelection selection = this.GetCurrentSelectionInfo() ;
		CopyFragment result = null ;
		Book epub = this.GetEPubResource();

		long productId = -1;
		if ((epub != null) && (!this.IsStaticContent())) {
			productId = epub.GetProductId() ;
		}

		if ((selection != null) && ((epub != null) || (this.IsStaticContent()))
				&& (selection.selectedText != null)) {

			ReadingLocation startLoc = null ;
			if (selection.range != null) {
				startLoc = (selection.range.start) ;
			}
			ReadingLocation endLoc = null ;
			if (selection.range != null) {
				endLoc = (selection.range.end) ;
			}
			if (this.IsStaticContent() || ((startLoc != null) && (endLoc != null))) {
				result = new CopyFragment(productId, selection.selectedText.value, startLoc, endLoc, settings) ;
			}
		}

		return result ;
	}

	/**
	 * Get the currently selected text in the view in parsed format
	 *
	 * @return
	 */
	public OtString GetSelectedParsedText() {
		// Returns null without a document or when either end lacks a word location, and an empty
		// string when there is no selection start. Otherwise the words between the two word
		// locations are parsed from the start word's book, and the collected lemma links are
		// joined with single spaces.
		OtString result = null ;

		ReadingLocation startLoc = this.GetSelectedStartPosition() ;
		ReadingLocation endLoc = this.GetSelectedEndPosition() ;
		otLocationRange range = new otLocationRange(startLoc, endLoc) ;

		ManagedDataObject document = this.GetDocument() ;
		if (document != null) {
			document.GetObjectId() ;
			LemmaLinkParser locator = new LemmaLinkParser() ;
			locator.lemmaSink = new ElementList() ;
			if ((range.start) == null) {
				return new OtString("") ;
			}
			otEPubWordLocation startWord = (range.start).getWordLocation() ;
			otEPubWordLocation endWord = (range.end).getWordLocation() ;

			if ((startWord != null) && (endWord != null)) {
				Book epub = otLibrary.Instance().getDocumentInfo(startWord.productId);
				if (epub != null) {
					BaseXmlParser bookParser = BaseXmlParser.create(epub) ;
					ContentWordRangeHandler handler = new ContentWordRangeHandler(startWord, endWord) ;
					handler.start(bookParser, locator) ;
					ElementList links = locator.lemmaSink ;
					result = links.joinWithSeparator(' ');
				}
			}
		}

		return result ;
	}

	/**
	 * Get the currently selected text in the view
	 *
	 * @return
	 */
	public OtString GetSelectedText(DisplaySettings settings) {
		OtString result = null ;
		// The fragment's content is reduced to plain text with CopyFragment.ToPlainText; null when
		// GetSelectedFragment finds no usable selection.
		CopyFragment fragment = this.GetSelectedFragment(settings);
		if (fragment != null) {
			String plainStringFragment = CopyFragment.ToPlainText(fragment.GetContent().value) ;
			result = new OtString(plainStringFragment) ;
		}
		return result ;
	}

	/**
	 * Returns the currently selected text using the default settings.
	 *
	 * @return
	 */
	public OtString GetSelectedText() {
		return this.GetSelectedText(null) ;
	}

	public ReadingLocation GetSelectedStartPosition() {
		ReadingLocation loc = null ;
		TextSelection info = this.GetCurrentSelectionInfo() ;
		if ((info != null) && (info.range != null)) {
			loc = (info.range.start) ;
		}

		return loc ;
	}

	public TextFont GetSettingsOverrideFont() {
		return this.mSettingsOverrideFont ;
	}

	public TextFont GetSettingsOverrideGreekFont() {
		return this.mSettingsOverrideGreekFont ;
	}

	public TextFont GetSettingsOverrideHebrewFont() {
		return this.mSettingsOverrideHebrewFont ;
	}

	/**
	 * Returns the margin on either side as a fraction of the width. For
	 * instance, a value of 0.25 yields a width of 50%. The default is 0.
	 *
	 * @return
	 */
	public float GetSideMargin() {
		return 0.0f ;
	}

	public int GetTopInset() {
		return mTopInset ;
	}

	@Override
	public long GetWindowId() {
		return mWindowId ;
	}

	public int GetWindowType() {
		return mWindowType ;
	}

	/**
	 * Moves the view to the previous event in the window's history.
	 */
	public void GoBack() {
		// Moves the window's history pointer to the parent of its target event, saves it and posts
		// HistoryEventsChanged before navigating. The move then runs through
		// ChangeLocation(HistoryEvent) with user focus and history on. With no parent, e stays
		// null and nothing moves.
		HistoryEvent e = null ;
		AppNavigator history = (AppNavigator) _history ;
		MultiTableRecord historyRec = history.findPointer(this.GetWindowId(), false);
		if (historyRec != null) {
			HistoryEvent targetEvent = historyRec.getTargetEvent();
			if (targetEvent != null) {
				e = targetEvent.getParentEvent();
				if (e != null) {
					historyRec.putInt64AtColumnNamed("target_event", e.GetObjectId()) ;
					historyRec.Save() ;
					otNotificationCenter.Instance().PostNotification(history, "HistoryEventsChanged");
				}
			}
		}
		this.ChangeLocation(e) ;
	}

	/**
	 * Moves the view to the next event in the window's history, if there is
	 * one.
	 */
	public void GoForward() {
		// Mirror of GoBack using the target event's child; with no child, nothing is saved and the
		// null event makes ChangeLocation do nothing.
		HistoryEvent e = null ;

		AppNavigator history = (AppNavigator) _history ;
		MultiTableRecord historyRec = history.findPointer(this.GetWindowId(), false);
		if (historyRec != null) {
			HistoryEvent targetEvent = historyRec.getTargetEvent() ;
			if (targetEvent != null) {
				e = targetEvent.getChildEvent() ;

				if (e != null) {
					historyRec.putInt64AtColumnNamed("target_event", e.GetObjectId());
					historyRec.Save();
					otNotificationCenter.Instance().PostNotification(history, "HistoryEventsChanged");
				}
			}
		}

		this.ChangeLocation(e) ;
	}

	/**
	 *
	 * @param jsEventString
	 */
	public void HandleJavascriptEventFromPage(String jsEventString) {
		// Each page event becomes a JavaScriptEventHandler queued, under _tasksLock, on the task
		// runner current at that moment. A later ResetTaskPool empties that runner's queue, so
		// events still waiting are dropped.
		synchronized (_tasksLock) {
			JavaScriptEventHandler handler = new JavaScriptEventHandler() ;
			handler.webTextView = this ;
			handler.eventJson = jsEventString ;

			// A missing runner is recreated by ResetTaskPool, which also cancels the running
			// location change.
			if (mTaskManager == null) {
				this.ResetTaskPool();
			}
			mTaskManager.submit(handler);
		}
	}

	/**
	 *
	 * @param sender
	 * @param notification
	 * @param data
	 */
	@Override
	public void HandleNotification(ComparableObject sender, String notification, ComparableObject data) {
		// Names are compared by reference and then by content, so equal strings from any source
		// match.
		if ((notification == "SettingsChangeEvent") ||
				(StringUtils.equals(notification, "SettingsChangeEvent")))
		{
			// A setting changed. Ignore the changes which don't affect the view.
			ObjectList changedSettings = ComparableObject.asType(data, ObjectList.class);
			boolean shouldReloadCSS = false;
			boolean shouldRefreshAnnotations = false;

			boolean settingOfImportanceChanged = false;
			if (changedSettings != null) {
				// For each changed setting: any ID other than 144, 138, 143 or 137 marks the
				// change as important; once marked, any ID other than 1332 requests a CSS reload;
				// ID 1233 refreshes annotations except in window types 3 and 11. For example,
				// [137] does nothing, [1332] loads CSS without reload, and [1332, 5] reloads.
				for (int i = 0; i < changedSettings.items.size(); i++) {
					long settingType = ((LongValue) changedSettings.getItem(i)).value ;

					// Settings 144, 138, 143 and 137 can be disregarded.
					if ((settingType != 144) && (settingType != 138)
							&& (settingType != 143) && (settingType != 137)) {
						settingOfImportanceChanged = true ;
					}
					if ((settingType != 1332) && (settingOfImportanceChanged)) {
						shouldReloadCSS = true ;
					}
					if ((settingType == 1233) && (mWindowType != 3) && (mWindowType != 11)) {
						shouldRefreshAnnotations = true;
					}
				}
			}

			if (settingOfImportanceChanged) {
				this.LoadSettingsCSS(shouldReloadCSS);
			}

			// A refresh needs a loaded range with first > 0 and last > first, so a single-block
			// range is not refreshed. Type 1 (notes) and type 16 (highlights) are collected,
			// stamped with the view's product and sent.
			if ((shouldRefreshAnnotations) && (ShouldDisplayAnnotations())) {
				long first = this.GetCurrentFirstBlockID() ;
				long last = this.GetCurrentLastBlockID() ;

				if ((first > 0) && (last > 0) && (last > first)) {
					ElementList notes = AnnotationManager.getInstance().collectAnnotationsInRange(1L, mProductId, first, last) ;
					int objects = notes.items.size() ;
					for (int i = 0; i < objects; i++) {
						Annotation a = (Annotation)notes.getItem(i) ;
						a.SetProductId(mProductId) ;
					}
					this.RunJavascriptOnPage(WebScriptCalls.addNotes(notes));

					ElementList highlights = AnnotationManager.getInstance().collectAnnotationsInRange(16L, mProductId, first, last) ;
					objects = highlights.items.size() ;
					for (int i = 0; i < objects; i++) {
						Annotation highlight = (Annotation)highlights.getItem(i) ;
						highlight.SetProductId(mProductId) ;
					}
					this.RunJavascriptOnPage(WebScriptCalls.buildAddHighlightsDocument(highlights));
				}
			}
		}
		else
		if ((notification == "ProductInstallComplete") || (StringUtils.equals(notification, "ProductInstallComplete")))
		{
			// Reload the window's fragment if its data object has the notified ID
			LongValue forWindow = ComparableObject.asType(data, LongValue.class) ;
			// data must be a LongValue. The window's stored fragment is re-rendered only when its
			// dictionary product has that ID.
			HistoryEvent event = ((AppNavigator) _history).getEventForWindow(mWindowId) ;
			MultiTableRecord historyRec = (event != null) ? event.getTargetEvent() : null ;
			ParsingFragment fragment = ComparableObject.asType((historyRec != null) ? historyRec.GetStoredData() : null, ParsingFragment.class) ;
			ManagedDataObject storedData = ((fragment != null) ? (fragment.findDictionaryProduct()) : null) ;
			if ((storedData != null) && (storedData.GetObjectId() == forWindow.value))
			{
				fragment.renderToView(this);
			}
		}
		else
		if ((notification == "ThemeChanged") || (StringUtils.equals(notification, "ThemeChanged")))
		{
			// The settings CSS is sent without the reload flag, then the page's theme name is
			// updated to match.
			this.LoadSettingsCSS(false);
			this._updateThemeName();
		}
		else
		{
			// Any other notification is handled when data is an annotation or a highlighter, or
			// when the name is not ChangedManagedDataObject; a ChangedManagedDataObject carrying
			// other data is ignored.
			Annotation annotation = ComparableObject.asType(data, Annotation.class) ;
			Highlighter highlightData = ComparableObject.asType(data, Highlighter.class) ;
			boolean supported = ((annotation != null) || (highlightData != null)) ;
			boolean managedDataModified = (notification == "ChangedManagedDataObject") || (StringUtils.equals(notification, "ChangedManagedDataObject")) ;
			if (supported || !managedDataModified)
			{
				long productId = this.GetProductId() ;
				boolean shouldDisplay = this.ShouldDisplayAnnotations() ;
				// The loaded range runs from word 0 of the first loaded block to the last word of
				// the last block, using its word_count when that block exists, and word 0 of it
				// otherwise.
				otEPubWordLocation startLocation = otEPubWordLocation.create(productId, this.mStartContentBlockId, 0L) ;
				otEPubWordLocation endLocation = otEPubWordLocation.create(productId, this.mEndContentBlockId, 0L) ;

				DatabaseRecord endBlockRecord = endLocation.getItem() ;
				if (endBlockRecord != null) {
					endLocation = otEPubWordLocation.create(productId, this.mEndContentBlockId, endBlockRecord.GetInt64("word_count")) ;
				}

				// Page updates need non-static content, annotations shown, a product, and a loaded
				// range with a positive first block.
				boolean canTakeAction = !mStaticContent
						&& shouldDisplay
						&& (productId > 0)
						&& (mStartContentBlockId > 0);

				if (annotation != null) {
					// The notified annotation is replaced by a new Annotation built from its ID
					// with the AnnotationManager, so the page receives that object's values rather
					// than the notified instance.
					annotation = new Annotation(annotation.GetObjectId(), AnnotationManager.getInstance());
				}

				if ((notification == "RefreshRenderedAnnotation") || (StringUtils.equals(notification, "RefreshRenderedAnnotation")) || (notification == "AddedAnnotationData") || (StringUtils.equals(notification, "AddedAnnotationData")))
				{
					if (canTakeAction && (annotation != null)) {
						int type = annotation.getAnnotationType() ;

						// Only types 16 and 1 inside the loaded range are sent. Highlights are
						// sent whole; notes are added on AddedAnnotationData and get their icon
						// refreshed on RefreshRenderedAnnotation.
						if ((type == 16) || (type == 1)) {
							annotation.SetProductId(startLocation.productId);
							if (annotation.containsRange(startLocation, endLocation)) {
								if (type == 16) {
									this.RunJavascriptOnPage(WebScriptCalls.buildAddHighlights(annotation));
									return;
								}

								if (type == 1) {
									OtString script = null;
									if ((notification == "AddedAnnotationData") || (StringUtils.equals(notification, "AddedAnnotationData"))) {
										script = WebScriptCalls.buildCall(OtString.Join(".", "BiblePlus", "Annotations", "addNotes").value, OtString.format("document, [%1$s]", WebScriptCalls.toNoteElement(annotation).json.toString()).value) ;
									} else if ((notification == "RefreshRenderedAnnotation") || (StringUtils.equals(notification, "RefreshRenderedAnnotation"))) {
										script = WebScriptCalls.updateNoteIcon(annotation);
									}

									if (script != null) {
										this.RunJavascriptOnPage(script);
									}
								}
							}
						}
					}
				}
				else
				if ((notification == "DeletedAnnotationData") || (StringUtils.equals(notification, "DeletedAnnotationData")))
				{
					// For a deletion the annotation is the sender and data holds its type: 1
					// removes a note, 16 removes a highlight, and 4096 posts the ribbon update
					// notification.
					if (canTakeAction) {
						Annotation a = ComparableObject.asType(sender, Annotation.class);
						LongValue lv = ComparableObject.asType(data, LongValue.class);
						if ((a != null) && (lv != null)) {
							long type = lv.value ;

							if (type == 1L) {
								this.RunJavascriptOnPage(WebScriptCalls.removeNote(a.GetObjectId()));
							} else if (type == 16L) {
								this.RunJavascriptOnPage(WebScriptCalls.removeHighlight(a.GetObjectId()));
							} else if (type == 4096L) {
								otNotificationCenter.Instance().PostNotification(this,
										otWebTextView.WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION);
							}
						}
					}
				}
				else
				if ((notification == Annotation.GetChangeNotificationName().value) || (StringUtils.equals(notification, Annotation.GetChangeNotificationName().value)))
				{
					// The change notification resends the annotation as highlights whatever its
					// type, as long as it lies inside the loaded range.
					if (canTakeAction && (annotation != null)) {
						annotation.SetProductId(startLocation.productId);
						if (annotation.containsRange(startLocation, endLocation)) {
							this.RunJavascriptOnPage(WebScriptCalls.buildAddHighlights(annotation));
						}
					}
				}
				else
				if ((notification == "red") || (StringUtils.equals(notification, "red")) || (notification == "green") || (StringUtils.equals(notification, "green")) || (notification == "blue") || (StringUtils.equals(notification, "blue")) || (notification == "brush_id") || (StringUtils.equals(notification, "brush_id")) || (notification == "intensity") || (StringUtils.equals(notification, "intensity")))
				{
					// A change to a highlighter's colour, brush or intensity restyles it without
					// needing a loaded range; the style's flag is the negation of setting 1233.
					if (shouldDisplay && (productId > 0)) {
						Highlighter highlighter = ComparableObject.asType(data, Highlighter.class) ;
						if (highlighter != null) {
							this.RunJavascriptOnPage(WebScriptCalls.buildHighlightStyle(highlighter, !(SettingsManager.getInstance().readBool(1233, false))));
							return ;
						}
					}
				}
				// A highlight, note or highlighter has changed its stored values.
				else
				if (managedDataModified)
				{
					// A changed highlight is resent, and a changed note gets its icon updated. A
					// highlighter in data is restyled in the same way as the colour notifications.
					if (canTakeAction) {
						if (annotation != null) {
							annotation.SetProductId(startLocation.productId);
						}
						if ((annotation != null) && (annotation.containsRange(startLocation, endLocation))) {
							if (annotation.getAnnotationType() == 16) {
								this.RunJavascriptOnPage(WebScriptCalls.buildAddHighlights(annotation));
							} else if (annotation.getAnnotationType() == 1) {
								this.RunJavascriptOnPage(WebScriptCalls.updateNoteIcon(annotation));
							}
						}

						Highlighter highlighter = ComparableObject.asType(data, Highlighter.class) ;
						if (highlighter != null) {
							this.RunJavascriptOnPage(WebScriptCalls.buildHighlightStyle(highlighter, !(SettingsManager.getInstance().readBool(1233, false))));
							return ;
						}
					}
				}
				else
				if ((notification == "SyncDidFinishOnOtherThread") || (StringUtils.equals(notification, "SyncDidFinishOnOtherThread"))) {
					// Reloading after a sync runs in a LoadHighlightsAction task, which gets the
					// account changes and the loaded word range.
					if (canTakeAction) {
						TypedMap accountChanges = ComparableObject.asType(data, TypedMap.class);
						otTask.Run(new LoadHighlightsAction(this, accountChanges, productId, startLocation, endLocation));
					}
				} else if ((notification == "USAGE_TIMEOUTS_UPDATED") || (StringUtils.equals(notification, "USAGE_TIMEOUTS_UPDATED"))) {
					// Resends the usage timeouts whenever the manager reports new values.
					this.UpdateUsageTimeouts();
				}
			}
		}
	}

	/**
	 *
	 * @param hyperlink
	 */
	public void HyperlinkClicked(HyperlinkTarget hyperlink) {
		// A null hyperlink is dropped; otherwise it travels as the notification data so that
		// listeners can act on the target.
		if (hyperlink == null) {
			return ;
		}
		otNotificationCenter.Instance().PostNotification(
				this, otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED, hyperlink);
	}

	/**
	 *
	 * @param hyperlink
	 */
	public void HyperlinkLongPressed(HyperlinkTarget hyperlink) {
		if (hyperlink == null) {
			return ;
		}
		otNotificationCenter.Instance().PostNotification(
				this, otWebTextView.WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS,
				hyperlink);
	}

	public void HyperlinkMouseOut() {
		otNotificationCenter.Instance().PostNotification(this, otWebTextView.MOUSE_OUT_NOTIFICATION);
	}

	public void HyperlinkMouseOver(HyperlinkTarget hyperlink) {
		if (hyperlink == null) {
			return ;
		}
		otNotificationCenter.Instance().PostNotification(this, otWebTextView.MOUSE_OVER_NOTIFICATION, hyperlink);
	}

	/**
	 * Returns whether this view takes part in searches across all windows.
	 * Window types 3 and 11 are excluded.
	 *
	 * @return
	 */
	public boolean IncludeInSearchAll() {
		return !(mWindowType == 3 || mWindowType == 11);
	}

	/**
	 * Initializes the view's window type and location from a data string.
	 *
	 * @param dataString
	 */
	public void InitFromDataString(OtString dataString) {
		RawValueMap dataValues = new RawValueMap() ;
		dataValues.Parse(dataString, null, null) ;
		// The location is only restored when all of its parts are present.
		LongValue winTypeVal = ComparableObject.asType(dataValues.Get(WS_DATA_WINDOW_TYPE), LongValue.class) ;
		LongValue prodIdVal = ComparableObject.asType(dataValues.Get(WS_DATA_PROD_ID), LongValue.class) ;
		OTStringLike blockHashVal = ComparableObject.asType(dataValues.Get(WS_DATA_BLOCK_HASH), OTStringLike.class) ;
		LongValue wordIndexVal = ComparableObject.asType(dataValues.Get(WS_DATA_WORD_INDEX), LongValue.class) ;

		// The window type is applied even when the location parts are missing.
		if (winTypeVal != null) {
			mWindowType = (int) winTypeVal.value ;
		}

		// The location is built from product ID, hash and word index, with no block ID set, and is
		// opened through the one-argument ChangeLocation, so it enters history without user focus.
		if ((prodIdVal != null) && (blockHashVal != null) && (wordIndexVal != null)) {
			otEPubWordLocation wordLoc = new otEPubWordLocation(prodIdVal.value) ;
			wordLoc.offset = wordIndexVal.value ;
			wordLoc.hash = blockHashVal.ToOTString() ;
			this.ChangeLocation(wordLoc) ;
		}
	}

	/**
	 * @return
	 */
	public boolean IsStaticContent() {
		return mStaticContent ;
	}

	/**
	 * Sends the styles of all highlighters to the page.
	 */
	public void LoadHighlighters() {
		// Every highlighter's style is concatenated into one script that is sent once; each style
		// gets ShouldDisplayAnnotations as its flag.
		boolean shouldDisplay = this.ShouldDisplayAnnotations() ;
		ObjectList itms = AnnotationManager.getInstance().loadAllColors() ;
		MutableText cssData = new MutableText() ;

		if (itms != null) {
			for (int i = 0; i < itms.items.size(); i++) {
				Highlighter itm = (Highlighter) itms.getItem(i) ;
				cssData.appendOTString(WebScriptCalls.buildHighlightStyle(itm, shouldDisplay)) ;
			}
		}

		OtString script = new OtString(cssData) ;
		this.RunJavascriptOnPage(script);
	}

	/**
	 *
	 * @param reloadCSS
	 */
	public void LoadSettingsCSS(boolean reloadCSS) {
		// Highlighter styles are sent first. Then the stylesheet built for the window type, with
		// this view's customizations, is sent under the ID 'user_settings', and reloadCSS is
		// passed through to buildCssReady.
		this.LoadHighlighters() ;
		otStylesheet sheet = SettingsManager.getInstance().buildStylesheet(mWindowType);
		this.CustomizeSettingsCSS(sheet);

		OtString css = sheet.ToOTString() ;
		OtString styleId = new OtString("user_settings") ;
		OtString script = WebScriptCalls.buildCssReady(css, styleId, reloadCSS) ;
		this.RunJavascriptOnPage(script);
	}

	/**
	 *
	 * @param start
	 * @param end
	 */
	public void LoadedBlockRange(long start, long end) {
		// Stored unchecked, so start <= end is not enforced here; annotation refreshes and
		// notification handling read these values.
		mStartContentBlockId = start ;
		mEndContentBlockId = end ;
	}

	/**
	 * Logs the reading of the range specified with the usage manager. Ranges
	 * in a book set are logged against the volumes they belong to.
	 *
	 * @param aRange
	 *            Pass the range from GetCurrentLocationRange for the most common purpose.
	 */
	public void LogReading(otWindowLocationRange aRange) {
		// A null range or static content returns quietly, while a missing word location at either
		// end throws.
		if ((aRange == null) || (mStaticContent)) {
			return ;
		}

		ReadingLocation loc = (aRange.start) ;
		otEPubWordLocation start = null ;
		if (loc != null) {
			start = loc.getWordLocation() ;
		}
		loc = (aRange.end) ;
		otEPubWordLocation end = null ;
		if (loc != null) {
			end = loc.getWordLocation() ;
		}

		SubscriptionSyncManager usage = (SubscriptionSyncManager) _usageManager ;
		if (start == null) {
			throw new otArgumentNullException("start") ;
		}
		if (end == null) {
			throw new otArgumentNullException("end") ;
		}
		ElementList records = new ElementList() ;
		// Positions are compared as counts of preceding words; a start after the end logs a
		// warning and records nothing.
		long startIndex = usage.wordIndexer.getPrecedingWordCount(start) ;
		long endIndex = usage.wordIndexer.getPrecedingWordCount(end) ;
		long sessionId = usage.accountManager.getUserId() ;
		long windowId = this.GetWindowId() ;
		if (startIndex > endIndex) {
			otLogger.Instance().LogWarning(String.format("Out of order reading range from window %d",
					Long.valueOf(this.GetWindowId())), "otUsageManager") ;
			return ;
		}

		// Complete the pending record of this window with the number of words read
		long pendingWindowId = this.GetWindowId() ;
		// Under the usage monitor, a pending record stored for this window gets wordCount = end
		// index - start index + 1, so indexes 100 and 149 give 50. Once it is saved, the record is
		// removed from the store and posted asynchronously.
		synchronized (usage.monitor) {
			DatabaseRecord pending = (ReadXrefRecord) usage.propertyStore.getValue(pendingWindowId) ;
			if (pending != null) {
				long firstIndex = usage.wordIndexer.getPrecedingWordCount(start) ;
				long wordCount = usage.wordIndexer.getPrecedingWordCount(end) - firstIndex + 1L ;
				if (wordCount > 0L) {
					pending.PutInt64("wordCount", wordCount) ;
					if (pending.Save()) {
						usage.propertyStore.remove(pendingWindowId) ;
						usage.asyncPoster.PostAsync(pending.GetObjectId(), new ScriptTask(6)) ;
					}
				}
			}
		}

		long productId = this.GetProductId() ;
		LibraryProduct doc = otLibrary.Instance().getProduct(productId) ;
		// Documents of type 3 map each block to a volume product with getOffsetAt; a zero at
		// either end logs an error and records nothing.
		if ((doc != null) && (doc.getDocumentType() == 3)) {
			Book book = doc.getContent() ;
			ChapterReader reader = null ;
			if (book != null) {
				reader = book.getManager() ;
			}
			if (reader != null) {
				long startBlock = start.getBlockId() ;
				long endBlock = end.getBlockId() ;
				long startProduct = reader.getOffsetAt(startBlock) ;
				long endProduct = reader.getOffsetAt(endBlock) ;
				// The sign of the start product separates positive volume IDs from zero or
				// negative results in the tests below.
				int startSign = startProduct < 0L ? -1 : startProduct == 0L ? 0 : 1 ;
				if ((startSign == 0) || (endProduct == 0L)) {
					String message = String.format("Failed to get start (%d) or end (%d) product ID for blocks %d and %d in book set %d",
							Long.valueOf(startProduct), Long.valueOf(endProduct), Long.valueOf(startBlock), Long.valueOf(endBlock),
							Long.valueOf(productId)) ;
					otLogger.Instance().LogError(message, "Usage") ;
					return ;
				}
				otEPubWordLocation volumeStart = otEPubWordLocation.create(startProduct, reader.getSegmentStart(startBlock), start.offset) ;
				otEPubWordLocation volumeEnd = otEPubWordLocation.create(endProduct, reader.getSegmentStart(endBlock), end.offset) ;
				long volumeStartIndex = usage.wordIndexer.getPrecedingWordCount(volumeStart) ;
				long volumeEndIndex = usage.wordIndexer.getPrecedingWordCount(volumeEnd) ;
				// When start and end fall in two different positive volumes, the reading is split:
				// the start volume up to the end of its last block, and the end volume from its
				// first block. Each part becomes its own read range.
				if ((startProduct != endProduct) && (startSign > 0) && (endProduct > 0L)) {
					// The range spans two volumes: log each part separately
					DatabaseRecord lastBlock = reader.findLastBlock(startProduct) ;
					if (lastBlock == null) {
						String message = String.format("Failed to get ending block in %d to log usage for blocks %d to %d in %d",
								Long.valueOf(startProduct), Long.valueOf(startBlock), Long.valueOf(endBlock), Long.valueOf(productId)) ;
						otLogger.Instance().LogError(message, "Usage") ;
						return ;
					}
					otEPubWordLocation startVolumeEnd = otEPubWordLocation.create(startProduct, lastBlock.GetObjectId(),
							lastBlock.GetInt64("word_count")) ;
					long startVolumeEndIndex = usage.wordIndexer.getPrecedingWordCount(startVolumeEnd) ;
					DatabaseRecord firstBlock = reader.findFirstBlock(endProduct) ;
					if (firstBlock == null) {
						String message = String.format("Failed to get starting block in %d to log usage for blocks %d to %d in %d",
								Long.valueOf(endProduct), Long.valueOf(startBlock), Long.valueOf(endBlock), Long.valueOf(productId)) ;
						otLogger.Instance().LogError(message, "Usage") ;
						return ;
					}
					otEPubWordLocation endVolumeStart = otEPubWordLocation.create(endProduct, firstBlock.GetObjectId(),
							firstBlock.GetInt64("word_count")) ;
					long endVolumeStartIndex = usage.wordIndexer.getPrecedingWordCount(endVolumeStart) ;
					ReadRangesRecord startRecord = usage.findOrCreateReadRange(startProduct, sessionId, windowId, volumeStartIndex, startVolumeEndIndex) ;
					if (startRecord != null) {
						records.add(startRecord) ;
					}
					ReadRangesRecord endRecord = usage.findOrCreateReadRange(endProduct, sessionId, windowId, endVolumeStartIndex, volumeEndIndex) ;
					if (endRecord != null) {
						records.add(endRecord) ;
					}
				} else if ((startProduct != -1L) && (endProduct != -1L)) {
					// Otherwise one range is recorded in the start volume, unless either product
					// is -1.
					ReadRangesRecord record = usage.findOrCreateReadRange(startProduct, sessionId, windowId, volumeStartIndex, volumeEndIndex) ;
					if (record != null) {
						records.add(record) ;
					}
				}
			}
		} else {
			// Books outside a book set log the preceding-word indexes against the book itself.
			ReadRangesRecord record = usage.findOrCreateReadRange(productId, sessionId, windowId, startIndex, endIndex) ;
			if (record != null) {
				records.add(record) ;
			}
		}
	}

	/**
	 * Logs the usage of an image shown in the view.
	 *
	 * @param aBookId
	 *            The product ID of the book containing aBlockId
	 * @param aURLString
	 *            The src URL of the image
	 * @param aPercent
	 *            The fraction of the image that was loaded
	 * @param aBlockId
	 *            The block holding the image
	 * @param aWordIndex
	 *            The word index of the image within the block
	 */
	public void MarkImageUsage(long aBookId, String aURLString, double aPercent, long aBlockId, long aWordIndex) {
		// The percentage is truncated to an integer, so 0.756 logs '75%'; the usage is then saved
		// through the SubscriptionSyncManager.
		otLogger.Instance().LogInfo(String.format("Image usage: %1$d%% - %2$s", new Object[] {Integer.valueOf((int) (aPercent * 100.0)), aURLString}));
		((SubscriptionSyncManager)_usageManager).saveImageUsage(aBookId, aBlockId, aWordIndex, aURLString);
	}

	/**
	 * Asks the text view to highlight the next search hit.
	 */
	public void MoveToNextSearchHit() {
		// Static content has no search hits, so the request is not sent.
		if (mStaticContent)
			return ;

		OtString jsStr = WebScriptCalls.buildCall(
									OtString.Join(".", "BiblePlus", "TextView",
											"Search", "nextSearchHit").value, "");
		this.RunJavascriptOnPage(jsStr);
	}

	/**
	 * Asks the text view to highlight the previous search hit.
	 */
	public void MoveToPreviousSearchHit() {
		if (mStaticContent)
			return ;

		OtString jsStr = WebScriptCalls.buildCall(
									OtString.Join(".", "BiblePlus", "TextView",
											"Search", "previousSearchHit").value, "");
		this.RunJavascriptOnPage(jsStr);
	}

	@Override
	public void OnLibraryChange(LibraryChangedEventArgs args) {
		if (args == null)
			return ;
		otLibrary lib = otLibrary.Instance();
		// Only change type 32 is handled; other changes leave the view as it is.
		if (args.changeType == 32) {
			ReadingLocation loc = null ;
			otLocationRange range = this.GetCurrentLocationRange();
			if (range != null) {
				loc = (range.start) ;
			}
			// The product of the view's start location is checked. Inside a type 3 document it is
			// replaced by the volume of the start block, or 0 when that cannot be found, so the
			// view reacts when its shown volume is listed in the change.
			long productId = (loc == null) ? 0L : loc.productId ;
			if (productId > 0) {
				LibraryProduct product = lib.getProduct(productId);
				if (product != null && product.getDocumentType() == 3) {
					Book book = product.getContent();
					ChapterReader rdr = book == null ? null : book.getManager();
					otEPubWordLocation wordLoc = loc.getWordLocation() ;
					if (rdr != null && wordLoc != null) {
						productId = rdr.getOffsetAt(wordLoc.getBlockId()) ;
					} else {
						productId = 0L ;
					}
				}

			}
			if (productId > 0 && args.productIds.set.contains(productId)) {
				otLogger.Instance().LogDebug(String.format(
						"Text view %d handling offload of document %d",
						Long.valueOf(this.mWindowId),
						Long.valueOf(productId)));
				/* Our document will target a new location when it gets unloaded */
				LibraryProduct targetLoc = lib.getDefaultDocument();
				// The library's default document is used unless it is the one being shown; failing
				// that, the first document matching a TextViewProvider for the old location is
				// used.
				if (targetLoc != null && targetLoc.GetObjectId() == loc.productId) {
					targetLoc = null;
				}
				/* Try to find an appropriate resource */
				if (targetLoc == null) {
					ObjectList docs = lib.filterDocuments(0, new TextViewProvider(loc));
					if (docs.items.size() > 0) {
						targetLoc = (LibraryProduct)docs.getItem(0L);
					}
				}
				/* If we got a resource, then find the appropriate starting point */
				if (targetLoc != null) {
					// The new start is chosen by GetInitialDocumentOpenLocation with this view, so
					// a verse shown now can carry over to a replacement with verse data.
					loc = otWebTextView.GetInitialDocumentOpenLocation(targetLoc, this);
				} else {
					loc = null;
				}
				/* If we got something to change to, then do it */
				if (loc != null) {
					this.ChangeLocation(loc);
				}
				/* Either way, notify listeners */
				otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_DID_DELETE_OPEN_DOCUMENT);
			}
		}
	}

	/**
	 * Sends the view's options, stylesheets, theme, insets and usage timeouts
	 * to a newly loaded page.
	 */
	public void PageLoaded(CancelToken cancelationToken) {
		// Sends the core view options first, then the highlighter and settings styles and the
		// theme name, so later scripts run on a configured page.
		this.RunJavascriptOnPage(WebScriptCalls.setCoreTextView(this));
		this.LoadSettingsCSS(false);
		this._updateThemeName();

		// Book styles are sent only once a product is set; a fresh view's product ID is 0.
		if (this.GetProductId() != 0) {
			this.EnsureDocumentCSSAndJavascriptIsLoaded();
		}

		// Insets are sent only when one is positive; the initial -1 values are never sent.
		if ((mTopInset > 0) || (mBottomInset > 0)) {
			this.RunJavascriptOnPage(WebScriptCalls.setVerticalOffset(mTopInset, mBottomInset));
		}

		this.UpdateUsageTimeouts();
		otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_PAGE_LOADED);
	}

	/**
	 * Add self to notification dispatcher
	 */
	public void RegisterForNotifications() {
		otNotificationCenter.Instance().Register(this, "RefreshRenderedAnnotation", "SettingsChangeEvent",
			otWebTextView.WINDOW_LOCATION_UPDATE, "AddedAnnotationData", "DeletedAnnotationData",
			"ChangedManagedDataObject", Annotation.GetChangeNotificationName().value, "red", "green",
			"blue", "brush_id", "intensity",
			otWebTextView.WEB_TEXT_VIEW_CAN_GO_NEXT_SEARCH_HIT, otWebTextView.WEB_TEXT_VIEW_CAN_GO_PREVIOUS_SEARCH_HIT,
			"SyncDidFinishOnOtherThread", "ProductInstallComplete", "ThemeChanged");

		// Besides otNotificationCenter, the view also registers with the shared HandlerRegistry.
		HandlerRegistry registry = HandlerRegistry.getInstance() ;
		registry.register(this);
	}

	/**
	 * Cancels the running location change and the queued tasks and creates a
	 * new task runner for the view.
	 */
	public void ResetTaskPool() {
		// Cancels the running location change's token even though ChangeLocationAsync will create
		// a new one, so an old move stops before the new destination is set.
		synchronized (_tasksLock) {
			if (_locationChangeCancelation != null) {
				_locationChangeCancelation.RequestCancel();
			}
			// The old runner's queue is emptied under its own lock and its token cancelled, so no
			// queued task of the old runner is started later.
			if (mTaskManager != null) {
				synchronized(mTaskManager.lock) {
					mTaskManager.pendingQueue.head = null;
					mTaskManager.pendingQueue.tail = null;
					mTaskManager.pendingQueue.size = 0;
					mTaskManager.cancelToken.RequestCancel();
				}
			}
			// A fresh runner replaces the old one; events submitted after this go to the new
			// runner.
			mTaskManager = new ThrottledTaskRunner(1);
		}
	}

	/**
	 * Runs a script on the webview if one is associated with otWebTextView.
	 *
	 * @param script
	 *            The javascript to run on the page.
	 */
	@Override
	public void RunJavascriptOnPage(OtString script) {
	}

	/**
	 * Moves the view to the first verse of the next book.
	 *
	 * @return The new location, or null if there is no next book.
	 */
	public otVerseLocation ScrollToNextBook() {
	    // Requires a current range whose end has a verse location. A copy of that verse is stepped
	    // forward until the book differs, Next fails or the verse turns invalid.
	    otVerseLocation verseLoc = null;
	    LibraryProduct rec = this.GetDocument();
	    if ((rec != null) && (rec.getContent() != null) && (rec.getContent().HasVerseData()))
	    {
	        // Advance verse by verse until the book changes
	        verseLoc = otVerseLocation.copy((this.GetCurrentLocationRange().end).getVerseLocation());
	        boolean exhausted = false;
	        int origBook = verseLoc.book;

	        while ((exhausted == false) && (verseLoc.IsValid()) && (verseLoc.book == origBook))
	        {
	            exhausted = !verseLoc.Next();
	        }
	        // The move uses user focus without history. The returned verse is a copy separate from
	        // the one handed to ChangeLocation. Reaching the end of the text returns null without
	        // moving.
	        if ((exhausted == false) && (verseLoc.IsValid()))
	        {
	            this.ChangeLocation(verseLoc, true, false);
	            verseLoc = otVerseLocation.copy(verseLoc);
	        }
	        else
	        {
	            verseLoc = null;
	        }
	    }

	    return verseLoc;
	}

	/**
	 * Moves the view to the first verse of the next chapter.
	 *
	 * @return The new location, or null if there is no next chapter.
	 */
	public otVerseLocation ScrollToNextChapter() {
	    // Works like ScrollToNextBook but stops at the first verse whose book or chapter differs,
	    // so from the last verse of a book it lands in the next book's first chapter.
	    otVerseLocation verseLoc = null;
	    LibraryProduct rec = this.GetDocument();
	    if ((rec != null) && (rec.getContent() != null) && (rec.getContent().HasVerseData())) {

	        verseLoc = otVerseLocation.copy((this.GetCurrentLocationRange().end).getVerseLocation());

	        boolean exhausted = false;
	        int origBook = verseLoc.book;
	        int origChapter = verseLoc.chapter;

	        // Advance verse by verse until the chapter changes.
	        while ((exhausted == false) && (verseLoc.IsValid()) && (verseLoc.book == origBook) && (verseLoc.chapter == origChapter)) {
	            exhausted = !verseLoc.Next();

	        }

	        if ((exhausted == false) && (verseLoc.IsValid())) {

	            this.ChangeLocation(verseLoc, true, false);
	            verseLoc = otVerseLocation.copy(verseLoc);
	        }
	        else {
	            verseLoc = null;
	        }
	    }

	    return verseLoc;
	}

	/**
	 * Moves the view to the first verse of the book preceding the current
	 * start location.
	 *
	 * @return The first verse found, or null.
	 */
	public otVerseLocation ScrollToPreviousBook() {

		LibraryProduct doc = this.GetDocument();
		if ((doc != null) && (doc.getContent() != null) && (doc.getContent().HasVerseData())) {
			// Starts one verse before the current start and walks back, remembering each verse
			// still in that verse's book. For example, from book 2 chapter 3 verse 1 the walk
			// begins inside book 2 and ends at book 2 chapter 1 verse 1.
			otVerseLocation startVerse = otVerseLocation.copy((GetCurrentLocationRange().start).getVerseLocation());
			startVerse.Previous();

			if (startVerse.IsValid()) {
				int originalBook = startVerse.book;

				otVerseLocation destinationLoc = otVerseLocation.copy(startVerse);

				boolean reachedEnd = false;

				while ((!reachedEnd) && (startVerse.IsValid())) {
					//Stop at a change in book
					if (startVerse.book != originalBook) {
						break;
					}

					//For any verse with the same book we will just continue to update before making another check
					destinationLoc.book = startVerse.book;
					destinationLoc.chapter = startVerse.chapter;
					destinationLoc.verse = startVerse.verse;
					// rowId is reset to -1 and the word and epub locations are cleared, so the
					// copy holds only book, chapter and verse for ChangeLocation to resolve.
					destinationLoc.rowId = -1L;
					destinationLoc.wordLocation = null;
					destinationLoc.epubLocation = null;

					//If there is no previous verse the loop ends
					reachedEnd = !startVerse.Previous();
				}

				// The view moves only when the walk stopped at a verse of another book. When
				// Previous fails at the very start of the text, the location is still returned but
				// the view does not move.
				if ((!reachedEnd) && (startVerse.IsValid())) {
					this.ChangeLocation(destinationLoc, true, false);
				}

				return destinationLoc;
			}
		}

		return null;
	}

	/**
	 * Moves the view to the first verse of the chapter preceding the current
	 * start location.
	 *
	 * @return The first verse found, or null.
	 */
	public otVerseLocation ScrollToPreviousChapter() {

		// Same walk as ScrollToPreviousBook, but it stops at a change of book or chapter, so the
		// result is the first verse of the chapter holding the verse before the start.
		LibraryProduct doc = this.GetDocument();
		if ((doc != null) && (doc.getContent() != null) && (doc.getContent().HasVerseData())) {
			otVerseLocation startVerse = otVerseLocation.copy((GetCurrentLocationRange().start).getVerseLocation());
			startVerse.Previous();

			if (startVerse.IsValid()) {
				int originalBook = startVerse.book;
				int originalChapter = startVerse.chapter;

				otVerseLocation destinationLoc = otVerseLocation.copy(startVerse);

				boolean reachedEnd = false;

				while ((!reachedEnd) && (startVerse.IsValid())) {
					//Stop at a change in book or chapter
					if ((startVerse.book != originalBook) || (startVerse.chapter != originalChapter)) {
						break;
					}

					//For any verse that is still in the same book and chapter we will just continue to update before making another check
					destinationLoc.book = startVerse.book;
					destinationLoc.chapter = startVerse.chapter;
					destinationLoc.verse = startVerse.verse;
					destinationLoc.rowId = -1L;
					destinationLoc.wordLocation = null;
					destinationLoc.epubLocation = null;

					//If there is no previous verse the loop ends
					reachedEnd = !startVerse.Previous();
				}

				if ((!reachedEnd) && (startVerse.IsValid())) {
					this.ChangeLocation(destinationLoc, true, false);
				}

				return destinationLoc;
			}
		}

		return null;
	}

	/**
	 * Sets the document of the view, loads its styles and adjusts the scroll
	 * mode to what the document and settings allow.
	 *
	 * @param doc
	 */
	public void SetDocument(LibraryProduct doc) {
	    // A null document maps to product -1.
	    long newProdId = (doc == null) ? -1L : doc.GetObjectId();
	    long priorProdId = GetProductId() ;

	    // Nothing happens when the product is unchanged, so repeated calls neither clear the page
	    // nor reload styles.
	    if (priorProdId != newProdId) {
	        // Keep the search hits only if they belong to the new document.
	        ObjectList objects = null ;
	        synchronized (mLock) {
	            // Search hits are kept only when the first hit belongs to the new product; kept
	            // hits are resent after the new document's styles and core options.
	            ObjectList currentHits = mSearchHitsToHighlight ;
	            if ((currentHits != null) && (currentHits.items.size() > 0)) {
	                if (((WordBookmark) mSearchHitsToHighlight.getItem(0L)).productId == newProdId) {
	                    objects = mSearchHitsToHighlight ;
	                } else {
	                    mSearchHitsToHighlight = null ;
	                }
	            }
	            mProductId = newProdId ;
	        }

	        // The page is cleared after the new product ID is stored, and the document is marked
	        // as opened in the library.
	        this.ClearPageContent();
	        if (doc != null) {
				otLibrary.Instance().markOpened(doc);
	        }

	        // Styles load only for positive IDs, so SetDocument(null), which yields -1, only
	        // clears the page and resends the core options.
	        if (newProdId > 0) {
	            this.EnsureDocumentCSSAndJavascriptIsLoaded();
	            this.LoadSettingsCSS(true);
	        }
	        this.RunJavascriptOnPage(WebScriptCalls.setCoreTextView(this));

	        if ((objects != null) && (objects.items.size() > 0)) {
	            this.RunJavascriptOnPage(WebScriptCalls.setSearchHits(objects, null));
	        }

	        // Documents which require vertical scrolling force the vertical mode;
	        // otherwise horizontal mode follows setting 145 for window types 1, 2 and 7.
	        int curMode = this.GetScrollMode();
	        Book bitson = this.GetEPubResource() ;
	        // A book with content gets its source scheduled with the EpubDatabaseMigrator whenever
	        // this view switches to it.
	        if (bitson != null) {
				((EpubDatabaseMigrator) EpubDatabaseMigrator.getInstance()).scheduleMigration(bitson.source);
	        }
	        boolean isCommentary = (bitson != null) ? ((bitson.getBook() != null) ? bitson.getBook().isForceVerticalScroll() : false): false;

	        // Horizontal scrolling is allowed only for window types 1, 2 and 7 with setting 145 on
	        // and content that is not static. The non-short-circuit & evaluates every term, so the
	        // setting is read every time.
	        boolean canSetHorizontal = ((mWindowType == 1) || (mWindowType == 2) || (mWindowType == 7))
	                & SettingsManager.getInstance().readBool(145, false) & (mStaticContent == false);
	        // A horizontal view turns vertical when the book forces vertical scrolling or
	        // horizontal is not allowed, and posts the forced-vertical notification only in the
	        // first case. A vertical view turns horizontal when horizontal is allowed and not
	        // forced.
	        if (((curMode == otWebTextView.WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL) && ((isCommentary == true) || (canSetHorizontal == false)))) {

	            // Set the scroll mode back to "vertical".
	            this.SetScrollMode(otWebTextView.WEB_TEXT_VIEW_ORIENTATION_VERTICAL);
	            if (isCommentary) {
					otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION, new LongValue(this.GetProductId()));
	            }
	        }
	        else if (((curMode == otWebTextView.WEB_TEXT_VIEW_ORIENTATION_VERTICAL) && ((isCommentary == false) && (canSetHorizontal == true)))) {
	            // Set the scroll mode to "horizontal".
	            this.SetScrollMode(otWebTextView.WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL);
	        }
	    }
	}

	public void SetScrollMode(int scrollMode) {
		// Documents which require vertical scrolling can't be shown horizontally.
		Book bitson = this.GetEPubResource() ;
		// A book forcing vertical scrolling refuses horizontal mode: the forced-vertical
		// notification is posted and mScrollMode keeps its old value.
		if (bitson != null) {
			BookMetadata metadata = bitson.getBook() ;
			boolean isCommentary = (metadata != null) ? metadata.isForceVerticalScroll() : false;

			if ((isCommentary == true) && (scrollMode == otWebTextView.WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL)) {
				otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION, new LongValue(this.GetProductId()));
				return ;
			}
		}

		// The mode is stored before the page call, so GetScrollMode reflects it even if the page
		// ignores the script.
		mScrollMode = scrollMode ;
		String scrollModeString = (scrollMode == otWebTextView.WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL) ?
				"'horizontal'" : "'vertical'" ;
		OtString func = OtString.Join(".", "webTextView", "setOrientation") ;

		this.RunJavascriptOnPage(WebScriptCalls.buildCall(func.value, scrollModeString));
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION);
	}

	public void SetSearchHitsToHighlight(ObjectList hits, WordBookmark current) {
		if (mStaticContent) {
			return ;
		}
		// Stored under mLock so that SetDocument can decide whether to keep and resend the hits
		// after a document switch.
		synchronized (mLock) {
			mSearchHitsToHighlight = hits ;
		}
		this.RunJavascriptOnPage(WebScriptCalls.setSearchHits(hits, current));
	}

	public void SetSearchHitsToHighlight(ObjectList hits) {
		this.SetSearchHitsToHighlight(hits, null);
	}

	public void SetSettingsOverrideFont(TextFont font) {
		// Fonts are compared by reference; a new font posts the override-changed notification but
		// sends nothing to the page. CustomizeSettingsCSS applies it the next time LoadSettingsCSS
		// runs.
		if (font != mSettingsOverrideFont) {
			mSettingsOverrideFont = font ;
			otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_SETTINGS_OVERRIDE_FONT_CHANGED) ;
		}
	}

	public void SetSettingsOverrideGreekFont(TextFont font) {
		if (font != mSettingsOverrideGreekFont) {
			mSettingsOverrideGreekFont = font ;
			otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_SETTINGS_OVERRIDE_FONT_CHANGED);
		}
	}

	public void SetSettingsOverrideHebrewFont(TextFont font) {
		if (mSettingsOverrideHebrewFont != font) {
			mSettingsOverrideHebrewFont = font ;
			otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_SETTINGS_OVERRIDE_FONT_CHANGED);
		}
	}

	public void SetSideMargin(float margin) {
	}

	/**
	 * Sets whether this view displays static content instead of a book
	 * location.
	 */
	public void SetStaticContent(boolean ignoreUserActions) {
	    // Only a real change resends the core options to the page, since setCoreTextView carries
	    // the view's state.
	    if (mStaticContent != ignoreUserActions) {
	        mStaticContent = ignoreUserActions;
			this.RunJavascriptOnPage(WebScriptCalls.setCoreTextView(this));
	    }
	}

	public void SetVerticalInset(int top, int bottom) {
	    // A repeat of the current pair sends nothing; any change sends both values together.
	    if ((top == mTopInset) && (bottom == mBottomInset)) {
	        return;
	    }

	    mTopInset = top;
	    mBottomInset = bottom;

	    this.RunJavascriptOnPage(WebScriptCalls.setVerticalOffset(mTopInset, mBottomInset));
	}

	public boolean ShouldDisplayAnnotations() {
	    // Window types 1, 2, 4 and 7 hide annotations when setting 1233 is true, and types 3 and
	    // 11 hide them when setting 1319 is true (its default). Otherwise these six types show
	    // them and any other type returns false; for example, type 3 with 1319 false gives true.
	    boolean preferredState = SettingsManager.getInstance().readBool(1319, true);
	    boolean shouldDisplay = SettingsManager.getInstance().readBool(1233, false);

	    int wType = GetWindowType() ;
	    if ((((wType == 1) || (wType == 2) || (wType == 4) || (wType == 7)) && (shouldDisplay == true))) {
	        return false;
	    }

	    if ((((wType == 3) || (wType == 11)) && (preferredState == true))) {
	        return false;

	    }

	    return ((wType == 1)
	            || (wType == 2)
	            || (wType == 7)
	            || (wType == 3)
	            || (wType == 11)
	            || (wType == 4));
	}

	/**
	 * Tells the page to start posting mouse notifications.
	 */
	public void StartMouseNotifications() {
		this.RunJavascriptOnPage(new OtString("webTextView.startMouseNotifications()"));
	}

	@Override
	public JsonValueNode ToJsonValue() {
		// Without a document, bookId is -1 and inlineCopyright is true. With one, inlineCopyright
		// is true when DRMManager has no license for it or the license says so.
		boolean inlineCopyright = false;
		JsonObjectWrapper result = new JsonObjectWrapper();
		OtString langCode = null;
		result.putLong(mWindowId, "windowId");
		result.putInt(mWindowType, "windowType");
		LibraryProduct doc = GetDocument();
		if (doc != null) {
			Book epub = doc.getContent();
			if (epub != null) {
				BookMetadata header = epub.getBook();
				if (header != null) {
					langCode = new OtString(header.getLanguage());
				}
			}
			result.putLong(doc.GetObjectId(), "bookId");
			DRMLicenseRecord license = DRMManager.getInstance().findLicense(doc.GetObjectId());
			inlineCopyright = license == null || license.inlineCopyright;
			result.putBoolean("inlineCopyright", inlineCopyright);
		} else {
			result.putLong(-1L, "bookId");
			inlineCopyright = true;
			result.putBoolean("inlineCopyright", inlineCopyright);
		}
		// The language falls back to 'en' when the book has no metadata; horizontal is 1 or 0 from
		// setting 145, not from mScrollMode.
		result.putString("language", langCode == null ? "en" : langCode.value);
		result.putInt(SettingsManager.getInstance().readBool(145, false) ? 1 : 0, "horizontal");
		result.putBoolean("staticContent", mStaticContent);
		return result;
	}

	public void Unload() {
	    // Cancels the running location change and drops queued page events; the view stays
	    // registered for notifications.
	    this.ResetTaskPool();
	}

	/**
	 * Handles a location update reported by the page.
	 *
	 * @param focus
	 * @param _token
	 */
	public void UpdateLocation(otWindowLocationRange focus, CancelToken _token) {
		this._handleLocationUpdate(focus, _token, otWebTextView.WINDOW_LOCATION_UPDATE);
	}

	/**
	 * Stores the selection reported by the page and posts it to listeners.
	 *
	 * @param selectionInfo
	 */
	public void UpdateSelection(TextSelection selectionInfo) {
	    // The selection is posted as the notification data, so listeners need not query the view
	    // back.
	    mSelectionInfo = selectionInfo;
		otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_SELECTION_INFO, selectionInfo) ;
	}

	/**
	 * Handles a title update reported by the page.
	 *
	 * @param focus
	 * @param _token
	 */
	public void UpdateTitle(otWindowLocationRange focus, CancelToken _token) {
		this._handleLocationUpdate(focus, _token, otWebTextView.WINDOW_LOCATION_TITLE_UPDATE);
	}

	public void UpdateUsageTimeouts() {
		int pageTimeout, sessionTimeout;
		SubscriptionSyncManager manager = (SubscriptionSyncManager)_usageManager;
		// Both timeouts are read under the usage monitor. A negative value in either suppresses
		// the call; values 30 and 60 send setTimeoutLengths(30, 60).
		synchronized (manager.monitor) {
			pageTimeout = manager.readTimeout;
		}
		synchronized (manager.monitor) {
			sessionTimeout = manager.imageTimeout;
		}
		if (pageTimeout >= 0 && sessionTimeout >= 0) {
			OtString func = OtString.Join(".", "BiblePlus", "TextView",
					"UsageLogging", "setTimeoutLengths");
			String args = String.format("%1$d, %2$d", Integer.valueOf(pageTimeout), Integer.valueOf(sessionTimeout));
			this.RunJavascriptOnPage(WebScriptCalls.buildCall(func.value, args));
		}
	}

	/**
	 * Builds the extra data passed to the page along with new content: the
	 * daily reading button and the highlights and notes of the block range.
	 *
	 * @param aFirstBlock
	 *            The first block in the range
	 * @param aLastBlock
	 *            The last block in the range
	 * @return The extra data as a JSON object.
	 */
	public JsonObjectWrapper _createTextExtras(long aFirstBlock, long aLastBlock) {
		// Returns an empty object when there is no document or no book content.
		JsonObjectWrapper result = new JsonObjectWrapper();
		LibraryProduct document = this.GetDocument();
		if ((document != null) && (document.getContent() != null)) {
			DailyReadingManager drMgr = DailyReadingManager.getInstance();

			DailyReadingNode drNode = drMgr.pendingButton;

			// The daily reading button is only added for window type 1.
			if ((drNode != null) && (mWindowType == 1)) {
				result.putObject("drButton", drNode.AsJson());
			}

			ObjectList highlightRanges = null ;
			ElementList managedDataAnnotations = null ;

			// Highlights (type 16) and notes (type 1) are collected only when
			// ShouldDisplayAnnotations is true, and each is stamped with the view's product before
			// being serialized.
			if (this.ShouldDisplayAnnotations()) {
				highlightRanges = AnnotationManager.getInstance().collectAnnotationsInRange(16L, mProductId, aFirstBlock, aLastBlock) ;
				managedDataAnnotations = AnnotationManager.getInstance().collectAnnotationsInRange(1L, mProductId, aFirstBlock, aLastBlock) ;

				JsonArrayList serializedHighlightRanges = new JsonArrayList();
				for (int i = 0, l = highlightRanges.items.size(); i < l; i++) {
					Annotation hr = (Annotation)highlightRanges.getItem(i);
					hr.SetProductId(this.mProductId);
					serializedHighlightRanges.addValue(hr.ToJsonValue());
				}
				result.putArray("highlights", serializedHighlightRanges);

				int objCount = managedDataAnnotations.items.size() ;
				for (int i = 0; i < objCount; i++) {
					Annotation ma = (Annotation) managedDataAnnotations.getItem(i) ;
					ma.SetProductId(this.mProductId);
				}
				result.putArray("notes", WebScriptCalls.convertNotes(managedDataAnnotations));
			}
		}
		return result;
	}

	/**
	 * Switches the view to the given location and loads the content around
	 * it.
	 *
	 * @param loc
	 *            The location to load content for.
	 */
	public void _doFullLocationChange(ReadingLocation loc, CancelToken cancelToken) {
		// Leaving static mode first lets the location getters and fetching work again for the new
		// content.
		this.SetStaticContent(false);

		long currentProductId = loc.productId;
		long previousProductId = this.GetProductId();

		// A different product switches the document, which also clears the page; the same product
		// only clears the page.
		if (previousProductId != currentProductId) {
			this.SetDocument(otLibrary.Instance().getProduct(currentProductId));
		} else {
			this.ClearPageContent();
		}

		// The loaded block range and the reported range are reset before loading, so the handlers
		// act on nothing stale until the page reports again.
		this.mStartContentBlockId = 0;
		this.mEndContentBlockId = 0;

		SpineBlock block = null;
		this._setLocationRange(null);

		// Validation runs after the switch because it resolves against the book that is now
		// current; a null result throws.
		loc = this._validateLocation(loc);
		if (loc == null) {
			throw new otException("Bad data passed for new text location.");
		}

		// A successful validation implies a loaded book, since _validateLocation returns null
		// without one.
		BlockRepository blockIndex = GetEPubResource().getDocumentIndex();

		if (blockIndex == null) {
			throw new otException("The book doesn't have a block index.");
		}
		otEPubLocation blockLoc = loc.getPhysicalLocation();
		if (blockLoc != null) {
			block = blockIndex.findBlockAt(blockLoc);
		}

		// A location whose block cannot be found loads nothing and raises no error.
		if (block == null)
			return ;

		long startBlockId = block.GetObjectId();

		if (cancelToken.cancelled.get()) {
			return ;
		}

		long wordsPerWindow = otWebTextViewManager.Instance()
				.GetApproximateWordsPerScreen(mWindowType);

		// The end lies the start block's words plus five screens ahead. If more than 25 block IDs
		// fall between start and end, the end becomes the block 25 after the start; for example,
		// 40 blocks are cut to 25.
		DatabaseRecord endRec = block.advanceByWords(block.GetInt64("word_count") + (5L * wordsPerWindow)) ;
		long endBlockId = (endRec != null) ? endRec.GetObjectId() : startBlockId ;

		// The loaded range is limited to 25 blocks on either side of the location.
		if ((endBlockId > 0) && (blockIndex.findBlockIdsInRange(startBlockId, endBlockId).length > 25)) {
			DatabaseRecord limitRec = block.findBlockAtOffset(25L) ;
			if (limitRec != null) {
				endBlockId = limitRec.GetObjectId() ;
			}
		}

		// The start lies four screens of words back, capped in the same way at the block 25 before
		// the location.
		DatabaseRecord startRec = block.advanceByWords(-(wordsPerWindow * 4L)) ;
		long startBlock = (startRec != null) ? startRec.GetObjectId() : startBlockId ;
		if (blockIndex.findBlockIdsInRange(startBlock, startBlockId).length > 25) {
			DatabaseRecord limitRec = block.findBlockAtOffset(-25L) ;
			if (limitRec != null) {
				startBlock = limitRec.GetObjectId() ;
			}
		}

		this._injectContent(currentProductId, startBlock, endBlockId, cancelToken);
	}

	/**
	 * Handles location and title updates reported by the page. Stores the new
	 * range, records the reading location of the document for window types 1
	 * and 2 when the start location changed, posts the given notification and
	 * updates the window's history.
	 *
	 * @param focus
	 * @param cancelToken
	 * @param notification
	 */
	public void _handleLocationUpdate(otWindowLocationRange focus, CancelToken cancelToken, String notification)
	{
		// Static pages do not report book locations, so their updates are ignored.
		if (mStaticContent)
		{
			return;
		}

		otLocationRange outgoingFocus = null;
		// Under mLock the destination is cleared and the reported range stored, so from here on
		// the getters return the page's range; the old range is kept for comparison.
		synchronized (mLock)
		{
			outgoingFocus = mLocationRange;
			mDestinationRange = null;
			this._setLocationRange(focus);
		}

		ComparableObject outgoingLocation = null;
		if (outgoingFocus != null)
		{
			outgoingLocation = (outgoingFocus.start) ;
		}

		// The range is read back through GetCurrentLocationRange, which is null when the page
		// reported a null focus; in that case nothing is posted or recorded.
		otLocationRange range = this.GetCurrentLocationRange() ;
		if (range == null)
		{
			return;
		}

		if ((GetWindowType() == 1) || (GetWindowType() == 2))
		{
			ReadingLocation baseLocation = (range.start) ;
			// Only record the location when the start location changed.
			boolean proceed = ((outgoingLocation == null) || (!outgoingLocation.IsEqual(baseLocation)));

			if (proceed)
			{
				LibraryProduct record = this.GetDocument();
				if (baseLocation != null && record != null)
				{
					Book rsrc = record.getContent() ;
					// The verse fields stay -1 unless the book has verse data and the start has a
					// verse location.
					int book = -1, chapter = -1, verse = -1;
					otVerseLocation verseLocation;
					if ((rsrc != null) && (record.getContent().HasVerseData()) && ((verseLocation = baseLocation.getVerseLocation()) != null))
					{
						book = verseLocation.book;
						chapter = verseLocation.chapter;
						verse = verseLocation.verse;

						// The last read bible location is only updated for whole verses of valid books.
						if ((!verseLocation.HasSubVerse()) && (book > 0) && (book < 200))
						{
							// The device's last-read record is updated inside a transaction,
							// writing only columns whose values differ; it is kept as the
							// document's spareRecord if none is set.
							otLibrary.Instance().GetManagedDataContext().beginTransaction() ;
							RecentTextLocation loc = RecentTextLocation.getOrCreateForDevice();

							if (loc != null)
							{
								if (loc.getInt64AtColumnNamed("book") != book)
								{
									loc.putInt64AtColumnNamed("book",book) ;
								}

								if (loc.getInt64AtColumnNamed("chapter") != chapter)
								{
									loc.putInt64AtColumnNamed("chapter",chapter) ;
								}

								if (loc.getInt64AtColumnNamed("verse") != verse)
								{
									loc.putInt64AtColumnNamed("verse",verse) ;
								}

								loc.Save();
							}
							otLibrary.Instance().GetManagedDataContext().endTransaction();

							if (loc != null)
							{
								synchronized (record.titleLock)
								{
									if (record.spareRecord == null)
									{
										record.spareRecord = loc;
									}
								}
							}
							else
							{
								otLogger.Instance().LogWarning("Failed to set last read bible location on this device");
							}
						}
					}

					otEPubWordLocation wordLoc = baseLocation.getWordLocation() ;
					long blockId = (wordLoc != null) ? (wordLoc.getBlockId()): -1L;
					long wordIndex = (wordLoc != null) ? (wordLoc.offset): -1L;

					// The document's per-device location record is looked up and otherwise
					// inserted; a missing library, data context or failed insert leaves it null.
					RecentTextLocation ownedDevicesRecord = RecentTextLocation.findForObject(record) ;

					if (ownedDevicesRecord == null)
					{
						OtString deviceIdentifier = new OtString(otDevice.Instance().getDeviceId());

						otLibrary lib = otLibrary.Instance();
						if (lib != null)
						{
							ManagedDataContext mdc = lib.GetManagedDataContext();

							if (mdc != null)
							{
								SettingsMap pairs = new SettingsMap();
								pairs.putId(record.getBuildTimestamp(), "doc_id_version");
								pairs.putValue("device_id", deviceIdentifier);
								pairs.putId(record.GetObjectId(), "product_id");
								// The record ID combines the product ID with a hash of the device's
								// platform name, as RecentTextLocation.findForObject reads it back,
								// giving one device-location row per document and device.
								long key = new OtString(otDevice.Instance().getPlatformName()).GetHash() ;
								long targetId = HashUtil.hashLong(record.GetObjectId(), key);
								if (mdc.insertObjectRow(targetId, pairs, RecentTextLocation.TableName()))
								{
									ownedDevicesRecord = new RecentTextLocation(targetId, lib);
								}
								else
								{
									ownedDevicesRecord = null;
								}
							}
							else
							{
								ownedDevicesRecord = null;
							}
						}
						else
						{
							ownedDevicesRecord = null;
						}
					}

					// Store the location in the document's record for this device.
					synchronized (record.titleLock)
					{
						// locationRecord is filled only once under titleLock, so a record already
						// attached to the document is kept.
						if (record.locationRecord == null)
						{
							record.locationRecord = ownedDevicesRecord;
						}
					}
					// block_id and word_id are -1 when the start has no word location. Only
					// columns whose values differ are written, within one transaction.
					ManagedDataObject deviceRecord = record.locationRecord;
					if (deviceRecord != null)
					{
						otLibrary.Instance().GetManagedDataContext().beginTransaction() ;

						if (deviceRecord.getInt64AtColumnNamed("book") != book)
						{
							deviceRecord.putInt64AtColumnNamed("book", book);
						}

						if (deviceRecord.getInt64AtColumnNamed("chapter") != chapter)
						{
							deviceRecord.putInt64AtColumnNamed("chapter", chapter);
						}

						if (deviceRecord.getInt64AtColumnNamed("verse") != verse)
						{
							deviceRecord.putInt64AtColumnNamed("verse", verse);
						}

						if (deviceRecord.getInt64AtColumnNamed("block_id") != blockId)
						{
							deviceRecord.putInt64AtColumnNamed("block_id", blockId);
						}

						if (deviceRecord.getInt64AtColumnNamed("word_id") != wordIndex)
						{
							deviceRecord.putInt64AtColumnNamed("word_id", wordIndex);
						}

						deviceRecord.Save();
						otLibrary.Instance().GetManagedDataContext().endTransaction();
					}
				}
				// Posted whenever the start location changed in window types 1 and 2, even without
				// a document.
				otNotificationCenter.Instance().PostNotification(this, otWebTextView.WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION, this);
			}
		}
		// Posted for every window type, with the range as data.
		otNotificationCenter.Instance().PostNotification(this, notification, range);
		ReadingLocation firstLoc = (range.start) ;
		otEPubWordLocation start = null;
		if (firstLoc != null)
		{
			start = firstLoc.getWordLocation() ;
		}
		ReadingLocation lastLoc = (range.end) ;
		otEPubWordLocation end = null;
		if (lastLoc != null)
		{
			end = lastLoc.getWordLocation() ;
		}

		// History is updated only when both ends have word locations: a window without an event
		// gets a new one; otherwise its event's location is overwritten.
		if ((start != null) && (end != null))
		{
			AppNavigator manager = (AppNavigator) this._history;
			long windowId = this.GetWindowId();
			int windowType = this.GetWindowType();

			HistoryEvent event = manager.getEventForWindow(windowId);

			if (event == null)
			{
				manager.addLocationEvent(firstLoc, windowId, windowType);
			}
			else
			{
				// A failure to save the event is logged and not rethrown, so the location update
				// still completes.
				try
				{
					event.SetLocation(firstLoc);
					event.Save();
				}
				catch (otException e)
				{
					otLogger.Instance().LogException("Uncaught Exception in otHistoryManager::UpdateLocationForWindow", e);
				}
			}
			// Runs a PlaybackEventInvoker task for the shown word range and window type.
			otTask.Run(new PlaybackEventInvoker(this.GetEPubResource(), start, end, this.mWindowType));
		}
	}

	public boolean _hasDarkTheme() {
		boolean isDark;
		// A new color themer is created on each call, so the answer follows the current theme.
		isDark = otColorThemer.CreateColorThemer().IsUsingDarkColorTheme();
		return isDark;
	}

	/**
	 * Loads the content of a range of blocks into the page.
	 *
	 * @param productId The product containing the blocks
	 * @param startBlock The start block of the range of blocks to load
	 * @param endBlock The last block of the range of the blocks to load
	 * @param cancelToken
	 */
	public void _injectContent(long productId, long startBlock, long endBlock, CancelToken cancelToken)
	{
		// A reversed range logs a warning and loads nothing; equal start and end load a single
		// block.
		if (endBlock < startBlock)
		{
			otLogger.Instance().LogWarning(String.format("Tried to load content from block %1$d to %2$d in product %3$d", Long.valueOf(startBlock), Long.valueOf(endBlock), Long.valueOf(productId)));
			return;
		}

		String content;
		try
		{
			content = BlockCache.getInstance().getBlocksText(productId, startBlock, endBlock, cancelToken);
		}
		catch (otException ex)
		{
			// A ContentFragmentException with error code 1 reports blocked access for its product
			// through DRMManager and loads nothing; any other otException propagates to the
			// caller.
			ContentFragmentException cfe = ComparableObject.asType(ex, ContentFragmentException.class) ;
			if (cfe != null && cfe.errorCode == 1)
			{
                LibraryProduct doc = otLibrary.Instance().getProduct(cfe.pid);
				DRMManager.getInstance().notifyBlockedAccess(doc);
			}
			else
			{
				throw ex;
			}
			return;
		}

		// Checked after the fetch, so a move cancelled during a slow fetch never touches the page.
		if (cancelToken.cancelled.get())
		{
			return;
        }

		// Empty or null content posts the load-error notification with the product ID and logs the
		// block range.
		if (content == null || content.length() == 0)
		{
			otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_CONTENT_LOAD_ERROR, new LongValue(productId));
			OtString errorString = OtString.format("Failed to load content for blocks %1$d through %2$d for product %3$d in window %4$d", startBlock, endBlock, productId, this.mWindowId);
			otLogger.Instance().LogError(errorString);
			return;
		}

		// The content goes to the page with its block range and the extras from _createTextExtras.
		this.RunJavascriptOnPage(WebScriptCalls.buildAddContent(content, startBlock, endBlock, this._createTextExtras(startBlock, endBlock)));
	}

	/**
	 * Thread-safe setter of the location range.
	 * @param aRange
	 */
	public void _setLocationRange(otLocationRange aRange)
	{
		synchronized (mLock)
		{
			mLocationRange = aRange;
		}
	}

	/**
	 * Updates the theme name on the page.
	 */
	public void _updateThemeName() {
		// 'night' when a dark theme is in use, otherwise 'default', set as the body's
		// data-theme-name attribute.
		String name = this._hasDarkTheme() ? "night" : "default" ;
		this.RunJavascriptOnPage(OtString.format("document.querySelector('body').setAttribute('data-theme-name', '%1$s');", name));
	}

	/**
	 * Resolves a location against the currently loaded book.
	 *
	 * @param aLocation
	 *            The location to resolve.
	 * @return A location within the current book, or null if the location
	 *         can't be used with it.
	 */
	public ReadingLocation _validateLocation(ReadingLocation aLocation)
	{
		// A null location throws; a missing book yields null instead.
		if (aLocation == null) {
			throw new otArgumentNullException("loc");
		}

		ReadingLocation result = null;
		ReadingLocation tmpLoc = null;
		OtString anchor = aLocation.anchor;

		Book epub = this.GetEPubResource() ;
		if (epub != null) {
			long epubId = epub.GetProductId();
			// The positioned form of the location is kept when it belongs to the loaded book.
			tmpLoc = aLocation.asPositioned();

			if ((tmpLoc != null) && (tmpLoc.productId == epubId)) {
				result = tmpLoc;
			}

            otVerseLocation verseLoc = null;
			// Bookmarks whose document still exists are rebuilt from product, position and
			// originalPosition when they are unresolved or their verse has a sub-verse, replacing
			// any earlier result.
			if (aLocation instanceof WordBookmark) {
				WordBookmark bookmark = ComparableObject.asType(aLocation, WordBookmark.class) ;
                LibraryProduct pbDoc = otLibrary.Instance().getProduct(bookmark.productId);
                verseLoc = aLocation.getVerseLocation();

                // Only use the bookmark if its document still exists.
                if ((pbDoc != null) && (bookmark.isResolved() == false || (verseLoc != null && verseLoc.HasSubVerse())))
                {
					long bookmarkProductId = bookmark.productId;
					bookmark.ensureLoaded();
					long bookmarkBlockId = bookmark.position;
					bookmark.ensureLoaded();
					result = otEPubWordLocation.create(bookmarkProductId, bookmarkBlockId, bookmark.originalPosition);
                }
            } else {
                otEPubWordLocation wordLoc = aLocation.getWordLocation() ;
				// Other locations contribute their word location when it lies in this book with
				// block ID > 0 and offset >= 0, attached to the positioned result or used alone.
				if (wordLoc != null && wordLoc.productId == epubId && wordLoc.getBlockId() > 0 && wordLoc.offset >= 0) {
					if (result != null) {
						result.setWordLocation(wordLoc) ;
					} else {
						result = wordLoc;
					}
				}
            }

			verseLoc = aLocation.getVerseLocation() ;
			// A verse without a sub-verse is normalized against the book's verse index, and a new
			// verse carrying this book's ID is attached to the result or used alone.
			if (verseLoc != null && verseLoc.HasSubVerse() == false) {
				VerseRepository verseindex = epub.getVerseInfo() ;
				if (verseindex != null) {
					verseLoc.Normalize(verseindex);
					otVerseLocation normalizedLoc = new otVerseLocation(epubId, verseLoc.book,
									verseLoc.chapter, verseLoc.word, verseLoc.verse) ;
					if (result != null) {
						result.setVerseLocation(normalizedLoc) ;
					} else {
						result = normalizedLoc;
					}
				}
			}

			// The caller's anchor is carried onto whatever result was built.
			if (result != null && anchor != null) {
				result.setAnchor(anchor) ;
			}
		}

		// Null means the location cannot be used with the loaded book; ChangeLocation and
		// _doFullLocationChange then throw.
		return result;
	}
}
