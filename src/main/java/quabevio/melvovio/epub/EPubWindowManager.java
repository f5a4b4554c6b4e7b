/*
 * Keeps a process-wide registry, keyed by window id, of the document and the AndroidWebTextView
 * shown in each reading window, and reacts to EventBus events against it. Both maps hold weak
 * references, so an entry never keeps a view or document alive, and a lookup can yield null once
 * the referent is collected. Views and documents must be registered through the two put overloads
 * before the navigate and clear-selection handlers or the getters can find them. Instance()
 * creates the singleton lazily and adds it once to a shared location-sync group.
 */
package quabevio.melvovio.epub;

import android.util.Log;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.events.ClearTextSelectionEvent;
import quabevio.melvovio.events.NavigateToVerseEvent;

import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

import unnamed.DatabaseRecord;
import unnamed.LibraryProduct;
import unnamed.LocationListener;
import unnamed.SelectionRange;
import unnamed.SingletonHolder;
import unnamed.VerseLocationTracker;

public class EPubWindowManager implements LocationListener
{
    private static EPubWindowManager sInstance = null;
    private static final String TAG = EPubWindowManager.class.getSimpleName();

    /**
     * Document per window id, stored weakly; written by put(long, LibraryProduct) and read by
     * getDocument.
     */
    private static final LongSparseArray<WeakReference<LibraryProduct>> sDocumentMap = new LongSparseArray<>();
    /**
     * Web text view per window id, stored weakly; read by both event handlers and the two view
     * getters.
     */
    private static final LongSparseArray<WeakReference<AndroidWebTextView>> sViewMap = new LongSparseArray<>();
    /**
     * Sync group fetched once at class load; Instance() adds the singleton to its listener list.
     */
    private static final VerseLocationTracker sSyncGroup = SingletonHolder.getInstance().getGroup(2);

    @Subscribe
    public void onEvent(NavigateToVerseEvent event)
    {
        // Any exception while resolving or driving the registered view drops to the fallback in
        // the catch block.
        try
        {
            WeakReference<AndroidWebTextView> targetRef = sViewMap.get(event.windowId);
            if (targetRef != null)
            {
                AndroidWebTextView targetView = targetRef.get();
                LibraryProduct document = event.getDocument();
                LibraryProduct targetDocument = targetView.getWebFragment().getDocument();
                // A null document in the event means stay in the current document, and a matching
                // object id also only moves the location. Any other document is opened in that
                // window at the event's location.
                if (document == null || document.GetObjectId() == targetDocument.GetObjectId())
                {
                    targetView.ChangeLocation(event.getCoreLocation());
                }
                else
                {
                    targetView.getWebFragment().OpenDocumentInWindow(document, event.windowId, event.getCoreLocation());
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                // The fallback resolves the window through otWebTextViewManager by the same id, so
                // navigation can still happen for windows missing from this registry; a failure
                // here is only logged.
                otWebTextView pageView = otWebTextViewManager.Instance().GetWebTextViewForID(event.windowId);
                pageView.ChangeLocation(event.getCoreLocation());
            } catch (Exception ex)
            {
                Log.e(TAG, "error", ex);
            }
        }
    }

    /**
     * Whatever was stored before, the key ends up mapped to a new weak reference to value,
     * replacing any earlier entry.
     */
    public void put(final long key, final LibraryProduct value) {
        WeakReference<LibraryProduct> sRef = sDocumentMap.get(key);
        LibraryProduct sValue = (sRef != null) ? sRef.get() : null;
        if (sValue == null) {
            // If no entry exists, add a new entry into the map.
            sDocumentMap.put(key, new WeakReference<>(value));
        } else {
            // If an entry exists, replace it with new value.
            sDocumentMap.remove(key);
            sDocumentMap.put(key, new WeakReference<>(value));
        }
    }

    public void put(final long key, final AndroidWebTextView value) {
        WeakReference<AndroidWebTextView> sRef = sViewMap.get(key);
        otWebTextView sValue = (sRef != null) ? sRef.get() : null;
        if (sValue == null) {
            // If no entry exists, add a new entry into the map.
            sViewMap.put(key, new WeakReference<>(value));
        } else {
            // If an entry exists, replace it with new value.
            sViewMap.remove(key);
            sViewMap.put(key, new WeakReference<>(value));
        }
    }

    @Subscribe
    public void onEvent(ClearTextSelectionEvent event)
    {
        WeakReference<AndroidWebTextView> targetRef = sViewMap.get(event.getWindowId());
        if (targetRef != null)
        {
            // There is no fallback here; the handler does nothing if the window has no entry.
            targetRef.get().getWebFragment().ClearSelection();
        }
    }

    private EPubWindowManager()
    {
    }

    /**
     * The listener is added only when the singleton is first built, and addIfAbsent keeps it from
     * being added twice.
     */
    public static EPubWindowManager Instance()
    {
        if (sInstance == null)
        {
            sInstance = new EPubWindowManager();
            sSyncGroup.listeners.addIfAbsent(sInstance);
        }
        return sInstance;
    }

    @Override
    public void LocationChanged(SelectionRange loc) {
    }

    public LibraryProduct getDocument(long windowID)
    {
        WeakReference<LibraryProduct> doc = sDocumentMap.get(windowID);
        return doc != null ? doc.get() : null;
    }

    /**
     * Returns null both for an unknown window id and for a view already collected; getView gives
     * the same result.
     */
    public AndroidWebTextView getTargetView(long windowID)
    {
        WeakReference<AndroidWebTextView> target = sViewMap.get(windowID);
        if (target == null)
            return null;
        return target.get();
    }

    public AndroidWebTextView getView(long windowID)
    {
        WeakReference<AndroidWebTextView> target = sViewMap.get(windowID);
        return target != null ? target.get() : null;
    }
}
