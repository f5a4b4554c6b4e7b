/*
 * A book, chapter and verse triple paired with an otVerseLocation and a VerseLocationBase context
 * that decides whether the location is valid. Constructors without a context use
 * ChapterIndex.getInstance(); getDisplayText formats the location when the context accepts it and
 * otherwise returns a localized error text.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public class VerseReference extends ComparableObject
{
  public int book;
  public int chapter;
  public int verse;
  
  public otVerseLocation location;
  public VerseLocationBase bibleContext;

  /** Returns true if both references point to the same book, chapter and verse. */
  public final boolean sameVerse(VerseReference verse)
  {
  // Only the three int fields are compared; location and context are ignored, so references in
  // different contexts can still match.
  return this.book == verse.book &&
          this.chapter == verse.chapter &&
          this.verse == verse.verse;
  }

  public final boolean IsValid()
  {
    return this.bibleContext.containsLocation(this.location);
  }
  
  public final OtString getDisplayText(boolean includeBookName)
  {
    
    if (IsValid())
      {
        // Writes the int fields back into the location before formatting, keeping its product id
        // and word, so changes made to book, chapter or verse after construction show up in the
        // text.
        this.location.setLocation(this.location.productId,this.book,this.chapter,this.location.word,this.verse);
        return  (this.location.toDisplayString(includeBookName));
      }
    MutableText internal = new MutableText(StringResources.localizer.getStringResource("bible_verse"));
    internal.appendString(" ");
    internal.appendString(StringResources.localizer.getStringResource("bible_error"));
    return new OtString(internal);
  }


  public VerseReference(otVerseLocation location, VerseLocationBase context) 
  {
    this(location.book,location.chapter,location.verse,context);
    this.location = null;
    this.location = otVerseLocation.copy(location);
    this.bibleContext.containsLocation(this.location);
  }

  public VerseReference(otVerseLocation location)
  {
    this(location,ChapterIndex.getInstance());
  }

  // Leaves every field at its default value.
  public VerseReference(int book) 
  {
  }

  public VerseReference() 
  {
    this(0,0,0);
  }

  public VerseReference(int book, int chapter, int verse, VerseLocationBase context)
  {
    this.bibleContext = context;
    this.book = book;
    this.chapter = chapter;
    this.verse = verse;
    this.location = new otVerseLocation(this.book,this.chapter,this.verse);
  }
  
  public VerseReference(int book, int chapter, int verse)
  {
    this(book,chapter,verse,ChapterIndex.getInstance());
    }
}
