/*
 * Adapts the core reader's otWebTextView to a WebTextEngineFragment. JavaScript runs,
 * selected-text requests and document changes go to the fragment. Location changes reported by the
 * core are filtered before they reach the base class. openDocument sets the document, checks the
 * book's minimum API level, and then either posts a runnable to the UI thread and stops, or
 * changes to the caller's location or a computed one. Static helpers pick an open location from a
 * chain of fallbacks, and failures in full location changes and GoBack are logged to Crashlytics
 * instead of being rethrown.
 */
package quabevio.melvovio.bridge.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentStackManager;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.css.otStylesheet;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BookMetadata;
import unnamed.DialogClickRouter;
import unnamed.JsonObjectWrapper;
import unnamed.Book;
import unnamed.LibraryProduct;
import unnamed.Location2;
import unnamed.MultiCallRunnable;
import unnamed.OtString;
import unnamed.ReadingLocation;
import unnamed.RecentTextLocation;
import unnamed.SubscriptionSyncManager;
import unnamed.VerseRepository;
import unnamed.AppNavigator;
import unnamed.CancelToken;

public class AndroidWebTextView extends otWebTextView {

    /**
     * Public static entry point for the warning's OK button; it forwards to a handler that does
     * nothing.
     */
    public static void onOpenDocumentWarningOk(DialogInterface dialog, int which) {
        AndroidWebTextView.openDocumentWarningOk(dialog, which);
    }

    /**
     * Static entry point so code outside the class can build and show the private dialog on a
     * given view. It creates and shows an AlertDialog, so it must run on the UI thread.
     */
    public static void showUpdateRequiredDialog(AndroidWebTextView webTextView) {
        webTextView.buildUpdateRequiredDialog();
    }

    private static void openDocumentWarningOk(DialogInterface di, int i) {
        // dismissing the warning needs no further action
    }

    /**
     * Reads the title from mDocument, so SetDocument or openDocument must have run first; with no
     * document the GetTitle call throws.
     */
    private void buildUpdateRequiredDialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActivityManager.Instance().GetAsQuabeVioMainActivity());

        String msg = (
               "Opening "
               + this.mDocument.GetTitle()
               + " requires an updated version of the Bible Study app. "
               + "Please update this app and try again.\n"
        );
        dlgAlert.setMessage(msg).setTitle("Warning");

        dlgAlert.setPositiveButton("Ok",new DialogClickRouter(0));
        AlertDialog alert = dlgAlert.create();
        alert.show();
    }

    /**
     * Last document passed to SetDocument or openDocument. It is read by the update dialog and by
     * openDocument's API-level check.
     */
    private LibraryProduct mDocument = null;

    /**
     * Stays null after the no-argument constructor until setFragment is called.
     * RunJavascriptOnPage and getSelectedText use it without a null check, so it must be set
     * before they are called.
     */
    private WebTextEngineFragment mWebTextFragment = null;

    public AndroidWebTextView()
    {
        this.mWebTextFragment = null;
        this.RegisterForNotifications();
    }

    /**
     * Throws ClassCastException when the fragment is not a WebTextEngineFragment.
     */
    public void setFragment(OTFragment frag)
    {
        mWebTextFragment = (WebTextEngineFragment)frag;
    }

    /**
     * Passes the uid, the window id and the singleton sync and navigation managers to the base
     * view, then registers for notifications.
     */
    public AndroidWebTextView(WebTextEngineFragment webview, long textViewUid, int windowId)
    {
        super(textViewUid,windowId, SubscriptionSyncManager.getInstance(), AppNavigator.getInstance());
        this.mWebTextFragment = webview;
        this.RegisterForNotifications();
    }

    @Override
    public void RunJavascriptOnPage(OtString value)
    {
        mWebTextFragment._runJavascriptOnPage(value.value);
    }

    @Override
    public void ChangeLocation(ReadingLocation location, boolean forceWebView, boolean requestFromNative)
    {
        super.ChangeLocation(location,forceWebView,requestFromNative);
    }

    private boolean ignoreNextLocationChange = false;

    /**
     * Arms a one-shot flag so the next LocationChanged callback is dropped, whatever its
     * locations.
     */
    public void IgnoreNextLocationChange()
    {
        ignoreNextLocationChange = true;
    }

    // skips one change after IgnoreNextLocationChange and only passes changes on while the fragment is on top
    @Override
    public void LocationChanged(otVerseLocation textTop, otVerseLocation textBottom, int criteria)
    {
        if(ignoreNextLocationChange)
        {
            ignoreNextLocationChange = false;
            return;
        }

        // The flag is checked before the on-top test, so an armed skip is used up even when the
        // fragment is off top. When the fragment is not on top, the change is dropped, not queued.
        if(FragmentStackManager.Instance().teOnTop(mWebTextFragment))
        {
            super.LocationChanged(textTop, textBottom, criteria);
        }
    }

    public void ClearSearchHits()
    {
        this.SetSearchHitsToHighlight(null, null);
    }

    /**
     * Finds the location to open a document at: a verse shown in the given text view or
     * in the web text view, the document's own location, the recent location, or a default.
     *
     * @return the location, or null when the document has no content
     */
    static public ReadingLocation GetLocationToOpenDocument(LibraryProduct document, otWebTextView textView)
    {
        Book  contentTest;
        if(document == null)
            contentTest = null;
        else
            contentTest = document.getContent();

        if(contentTest == null)
        {
            // we don't even have a book, so don't bother trying to find some locations.
            return null;
        }

        // Books with verse data try verse-based sources; all other books fall back to the document
        // location or the start of an EPUB.
        if(contentTest.HasVerseData())
        {
            // let's see if we have a location already in this text view.
            otVerseLocation location = GetVerseFromTextView(contentTest, textView);
            if (location != null)
                return location;

            // that didn't work, let's look at the web view itself
            location = GetVerseFromTextView(contentTest, otWebTextViewManager.Instance().GetWebTextViewForType(1));
            if (location != null)
                return location;

            // that didn't work, let's see if we have a location on the document.
            ReadingLocation documentLocation = document.getLocation();
            if (documentLocation != null)
                return documentLocation;

            // The recent-location record can still come back null, so it is checked before use.
            RecentTextLocation textLocation = RecentTextLocation.getOrCreateForDevice();
            ReadingLocation chapter = null;
            if (textLocation != null)
                chapter = textLocation.GetLocation();

            if (chapter != null)
                return chapter;

            // Last resort: book 43, chapter 1, verse 1 of this document, with the arguments in the
            // same order as the constructor used in GetVerseFromTextView.
            otVerseLocation start = new otVerseLocation(document.GetObjectId(), 43, 1, 0L, 1);

            return start;
        }
        else
        {
            ReadingLocation location = document.getLocation();
            if (location != null)
                return location;

            // Without a saved location the document opens at the word location built from 1 and 0.
            otEPubWordLocation ePubLoc = otEPubWordLocation.create(document.GetObjectId(),1L,0L);
            return ePubLoc;
        }
    }

    /**
     * Maps the range shown in textView onto readerContent. It returns null unless both the shown
     * book and readerContent have verse data and readerContent has a verse repository.
     */
    static public otVerseLocation GetVerseFromTextView(Book readerContent, otWebTextView textView)
    {
        if(textView == null || readerContent == null || !readerContent.HasVerseData())
        {
            return null;
        }

        VerseRepository repo = readerContent.getVerseInfo();
        if(repo == null)
        {
            return null;
        }

        LibraryProduct currentDocument = textView.GetDocument();
        Book currentContent;
        if(currentDocument == null)
            currentContent = null;
        else
            currentContent = currentDocument.getContent();
        VerseRepository renderRepo;
        if(currentContent == null || !currentContent.HasVerseData())
            return null;
        else
            renderRepo = currentContent.getVerseInfo();

        ReadingLocation startLocation = textView.GetCurrentStartLocation();
        otVerseLocation vBkCh;
        if(startLocation == null)
            vBkCh = null;
        else
            vBkCh = startLocation.getVerseLocation();
        // If the shown start verse exists in readerContent, its book, chapter and verse are copied
        // into a new location under readerContent's product id, with 0 in the fourth slot.
        if(vBkCh != null && repo.containsLocation(vBkCh))
            return new otVerseLocation(readerContent.GetProductId(), vBkCh.book, vBkCh.chapter, 0, vBkCh.verse);

        // otherwise take the first location of the shown range that the document contains
        ReadingLocation endLocation = textView.GetCurrentEndLocation();
        otVerseLocation vBkChEnd;
        if(endLocation == null)
            vBkChEnd = null;
        else
            vBkChEnd = endLocation.getVerseLocation();
        // Lists the shown start-to-end range from the displayed book's repository and returns the
        // first entry that readerContent has. For example, if 5:1 is missing and 5:3 is the first
        // verse present, 5:3 is returned. The cast throws if items is not an ArrayList.
        ArrayList<otVerseLocation> list = (ArrayList<otVerseLocation>) renderRepo.getLocationsInRange(vBkCh, vBkChEnd).items;
        for (int i=0; i < list.size(); i++)
        {
            otVerseLocation loc = list.get(i);
            if (repo.containsLocation(loc))
            {
                return new otVerseLocation(readerContent.GetProductId(), loc.book, loc.chapter, 0, loc.verse);
            }
        }

        // none of the shown locations is in the document
        return null;
    }

    /**
     * Catches any Throwable, Errors included, so callers never see a failed change; the change is
     * abandoned and only logged.
     */
    @Override
    public void _doFullLocationChange(ReadingLocation location, CancelToken cancelToken)
    {
        try
        {
            super._doFullLocationChange(location, cancelToken);
        }
        catch( Throwable t )
        {
            // The description is built in stages: first "null", then the product id, then the full
            // JSON. If a later step throws, the last good version is kept.
            String data = "null" + ":" + this.mWindowId + ":" + Locale.getDefault();

            try
            {
                if( location != null )
                {
                    data = location.productId + ":" + this.mWindowId + ":" + Locale.getDefault();

                    // A location whose JSON value is not a JsonObjectWrapper throws here, and the
                    // inner catch keeps the product-id version.
                    JsonObjectWrapper locationJson = (JsonObjectWrapper) location.ToJsonValue();
                    data = locationJson.json.toString() + ":" + this.mWindowId + ":" + Locale.getDefault();
                }

            }
            catch( Throwable t2 )
            {
                // keep the description built so far
            }

            // Logging is guarded on its own so that a Crashlytics failure cannot escape the
            // method.
            try
            {
                CrashlyticsDelegate.Companion.log( "productId:location:window:locale  = " + data );
                CrashlyticsDelegate.Companion.logException( t );
            }
            catch( Throwable t2 )
            {
                // logging failed, nothing else to do
            }
        }
    }

    @Override
    public void SetDocument(LibraryProduct document)
    {
        // mDocument is stored before the base call; the fragment is told only when one is
        // attached.
        mDocument = document;
        super.SetDocument(document);

        if(mWebTextFragment != null)
            mWebTextFragment.setDocumentCalledInCore(document);
    }

    public String getSelectedText()
    {
        return mWebTextFragment.GetSelectedText();
    }

    public WebTextEngineFragment getWebFragment()
    {
        return mWebTextFragment;
    }


    /**
     * Lower-case wrapper that calls the base class's one-argument ChangeLocation, not the
     * three-argument override above.
     */
    public void changeLocation(ReadingLocation location)
    {
        this.ChangeLocation(location);
    }


    /**
     * A null document is ignored. Otherwise mDocument is replaced before the API-level check, even
     * when opening is then blocked.
     */
    public void openDocument(LibraryProduct document, ReadingLocation location)
    {
        if (document != null)
        {
            mDocument = document;
            this.SetDocument(mDocument);

            Book content = this.mDocument.getContent();
            if (content != null)
            {
                // Stays 0 when the book has no metadata, so such books are never blocked.
                int apiLevel = 0;
                BookMetadata metaBookRecord = content.getBook();
                if (metaBookRecord != null)
                {
                    apiLevel = metaBookRecord.getMinApiLevel();
                }

                // the book needs a newer app than this one
                if (1 < apiLevel)
                {
                    // For example, a minimum API level of 2 posts the runnable and skips the
                    // location change, while 0 or 1 go on.
                    ActivityManager.Instance().GetAsQuabeVioMainActivity().runOnUiThread(new MultiCallRunnable(this, 5));
                    return;
                }
            }

            // A null location is replaced by one computed for the document; both branches end in
            // the same location change.
            if (null == location)
            {
                location = AndroidWebTextView.GetInitialDocumentOpenLocation(this.mDocument, this);
                this.changeLocation(location);
            }
            else
            {
                this.changeLocation(location);
            }
        }
    }


    @Override
    public void GoBack()
    {
        try
        {
            // Any failure in the base GoBack is logged and swallowed.
            super.GoBack();
        }
        catch( Throwable t )
        {
            CrashlyticsDelegate.Companion.logException( t );
        }
    }

    /**
     * Leaves the stylesheet unchanged.
     */
    @Override
    public void CustomizeSettingsCSS(otStylesheet properties) {

    }


}
