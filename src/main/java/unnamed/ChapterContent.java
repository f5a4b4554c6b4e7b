/*
 * Holds one chapter's notes under a shared lock, with a lazily sorted note list and a cached HTML
 * snippet built from it. setNotes appends notes and marks the list unsorted and the snippet stale;
 * getNotes(true) sorts on first use after that, and GetHtmlFragment builds the snippet from the
 * sorted list only when the cache is empty. The first note serves as the item's location.
 */
package unnamed;

import java.util.ArrayList;
import java.util.TreeSet;

public final class ChapterContent extends ComparableObject implements LocatedRelatedItem
{
  public ObjectList2 notes;
  /**
   * True once notes has been sorted; setNotes resets it to false so the next sorted read sorts
   * again.
   */
  public boolean dirty;
  public long timestamp;
  public Object lock;
  public String htmlCache;



  public final void setNotes(ObjectList2 inNotes)
   {
     synchronized(lock)
     {
     dirty = false;
     htmlCache = null;
     // Existing notes are kept and the new ones are appended after them.
     for (WordBookmark noteItem : (ArrayList<WordBookmark>) inNotes.items)
       {
         notes.addItem(noteItem);
       }
     }
   }
  
  
  
  public final WordBookmark getFirstNote()
  {
    synchronized(lock)
    {
      return notes.items.size()>0? (WordBookmark) notes.get(0L):null;
    }
  }

  public final ObjectList2 getNotes(boolean sort)
  {
    synchronized(lock)
    {
    if (sort && dirty==false)
    {

      // Sorting goes through a TreeSet, so notes that compare equal keep only one entry when notes
      // is rebuilt.
      SortedItems sortedList = new SortedItems();
      
      for (WordBookmark note : (ArrayList<WordBookmark>) notes.items)
        {
          note.ensureLoaded();
          sortedList.items.add(note);
        }

      notes.Clear();
      for (WordBookmark item : (TreeSet<WordBookmark>) sortedList.items)
        notes.addItem(item);

        dirty = true;
    }
    return notes;
    }
  }

  public final String GetHtmlFragment()
   {
   CancelToken token = new CancelToken();
    synchronized(lock)
      {
      // The cached snippet is rebuilt only when empty; adding notes clears it.
      if (htmlCache==null || htmlCache.length()==0)
        {
        htmlCache = SearchHighlightFilter.buildSnippet(this.getNotes(true), token);
        }
      return htmlCache;
      }
   }
   
   @Override
   public final ReadingLocation GetLocation()
   {
     WordBookmark note = this.getFirstNote();
     return note==null? null:note;
   }
   @Override
   public final String GetTitle()
   {
     return null;
   }
   @Override
   public final String GetSubtitle()
   {
     return null;
   }
        
}
