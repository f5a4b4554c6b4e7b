/*
 * Tracks the web text views that are open and hands out window ids for them. Created views, except
 * popups, go into a reference list, and every lookup walks that list's live objects. Generic views
 * draw ids from a counter that starts at 100. Subclasses must supply the main window id and can
 * override the words-per-screen hooks.
 */
package core.otReader.webTextView;

import core.otFoundation.exception.otException;

import java.util.ArrayList;

import unnamed.ComparableObject;
import unnamed.IndexedSequence;
import unnamed.LazyValue;
import unnamed.ScriptTask;
import unnamed.WeakReferenceList;

@SuppressWarnings("SimplifiableIfStatement")
public abstract class otWebTextViewManager
    extends ComparableObject
{
   public static final int WEB_VIEW_WIN_TYPE_ANY = 5;
   public static final int WEB_VIEW_WIN_TYPE_MAIN = 1;
   public static final int WEB_VIEW_WIN_TYPE_SPLIT = 2;
   public static final int WEB_VIEW_WIN_TYPE_POPUP = 3;
   public static final int WEB_VIEW_WIN_TYPE_FLOATING = 4;
   public static final int WEB_VIEW_WIN_TYPE_TOOLS = 6;
   public static final int WEB_VIEW_WIN_TYPE_RELATED_CONTENT = 7;
   public static final int WEB_VIEW_WIN_TYPE_SPLIT_NOTES = 8;
   public static final int WEB_VIEW_WIN_TYPE_SPLIT_BOOKMARKS = 9;
   public static final int WEB_VIEW_WIN_TYPE_SPLIT_HIGHLIGHTS = 10;
   public static final int WEB_VIEW_WIN_TYPE_RELATED_CONTENT_POPUP = 11;
   public static final int WEB_VIEW_WIN_TYPE_RELATED_CONTENT_CELL_VIEW = 12;
   public static final int WEB_VIEW_WIN_TYPE_QUICK_DETAILS = 13;
   /**
    * The first id handed out by CreateGenericWebTextView.
    */
   public static final long WEB_VIEW_WIN_GENERIC_ID_START = 100;
   /**
    * Lookups only see what getLiveObjects reports, so a view the list no longer holds is never
    * found.
    */
   protected WeakReferenceList mWebTextViews =
       new WeakReferenceList(otWebTextView.class);
   /**
    * The next id to hand out, not the highest one already used.
    */
   protected long mHighestWindowId = WEB_VIEW_WIN_GENERIC_ID_START;

   public static otWebTextViewManager Instance()
   {
      // The instance comes from the object graph on first use.
      return (otWebTextViewManager) mInstance.get();
   }

   /**
    * Resolved on first use through a ScriptTask.
    */
   static LazyValue mInstance =
         new LazyValue(new ScriptTask(15));

   /**
    * For example, the first two calls use ids 100 and 101. If the id is already taken,
    * CreateWebTextView throws before the increment, so the counter does not move.
    */
   public otWebTextView CreateGenericWebTextView(int windowType)
   {
      otWebTextView view = CreateWebTextView(mHighestWindowId, windowType);
      ++mHighestWindowId;
      return view;
   }

   public otWebTextView CreateWebTextView(long windowId,
                                          int windowType)
   {
      // Only tracked views are checked, so a popup's id never blocks a new view, and two popups
      // can share an id.
      otWebTextView view = GetWebTextViewForID(windowId);
      if (view != null)
         throw new otException("Engine already exists with that ID");
      view = otWebTextView.Create(windowId, windowType);
      // Popups are not tracked by the manager.
      if (windowType != WEB_VIEW_WIN_TYPE_POPUP)
         mWebTextViews.addReference(view);
      return view;
   }

   /**
    * Removes the first live view with this id and returns true; it returns false when none
    * matches, which is always the case for popups.
    */
   public boolean DeleteWebView(long windowId)
   {
      IndexedSequence views =
         mWebTextViews.getLiveObjects();
      for (otWebTextView view : (Iterable<otWebTextView>) views)
      {
         if (view == null)
            continue;
         if (view.GetWindowId() == windowId)
         {
            mWebTextViews.removeReference(view);
            return true;
         }
      }
      return false;
   }

   public long GetApproximateWordsPerScreen(
         @SuppressWarnings("UnusedParameters") int windowType)
   {
      // Every window type gets 250 unless a subclass overrides this.
      return 250; // Can be overridden by implementations.
   }

   public abstract int GetMainWindowId();

   public int GetNumberOfWebViews()
   {
      // Counts only tracked live views, so popups are excluded.
      return mWebTextViews.getLiveObjects().items.size();
   }

   public otWebTextView GetWebTextViewForID(long windowId)
   {
      WeakReferenceList webTextViews = mWebTextViews;
      if (webTextViews != null)
      {
         IndexedSequence views =
            webTextViews.getLiveObjects();
         // Returns the first match in list order.
         for (otWebTextView view : (Iterable<otWebTextView>) views)
            if (view != null && view.GetWindowId() == windowId)
               return view;
      }
      return null;
   }

   public otWebTextView GetWebTextViewForType(int windowType)
   {
      WeakReferenceList webTextViews = mWebTextViews;
      if (webTextViews != null)
      {
         IndexedSequence views =
            webTextViews.getLiveObjects();
         // Several views can share a type; only the first in list order is returned.
         for (otWebTextView view : (Iterable<otWebTextView>) views)
            if (view != null && view.GetWindowType() == windowType)
               return view;
      }
      return null;
   }

   public IndexedSequence GetWebTextViews()
   {
      return mWebTextViews.getLiveObjects();
   }

   public boolean IsProductOpen(long productId)
   {
      IndexedSequence views =
          mWebTextViews.getLiveObjects();

      // Static-content views are skipped, and popups are never in the list, so neither can report
      // a product as open.
      for (otWebTextView view : (Iterable<otWebTextView>) views)
      {
         if (view == null)
            continue;
         if (view.IsStaticContent())
            continue;

         if (view.GetDocument().GetObjectId() == productId)
            return true;
      }

      return false;
   }

   /**
    * No-op by default; the arguments are ignored unless a subclass overrides this.
    */
   public void NotifyApproximateWordsPerScreen(
         @SuppressWarnings("UnusedParameters") int windowType,
         @SuppressWarnings("UnusedParameters") long approximateWordsPerScreen)
   {
      // override in implementation if needed.
   }
}
