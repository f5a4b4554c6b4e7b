package core.otBook.location;

import core.otBook.library.otLibrary;
import core.otFoundation.util.otIncomparableException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.JsonObjectWrapper;
import unnamed.Location2;
import unnamed.MutableText;
import unnamed.OtString;
import unnamed.PositionedLocation;
import unnamed.ReadingLocation;
import unnamed.SearchableItem;
import unnamed.VerseLocationBase;
import unnamed.VerseRepository;

/**
 * A Bible location: book, chapter and verse numbers (1-based; 0 where a part is not given) in the
 * book with the product id, optionally with the word and physical (ePub) positions it was read from.
 * Its text form is "book.chapter.verse", as in the data-verse and data-vlink attributes of the
 * content ("43.3.16"); its reference number is book * 1000000 + chapter * 1000 + verse. The row
 * of the verse in the book's verse index, its display texts and its word and physical positions are
 * looked up on demand and kept until the verse changes.
 */
public class otVerseLocation extends Location2
{
  public int book;
  public int chapter;
  public int verse;
  public long word;
  /** Row of the verse in the book's verse index, -1 when not known. */
  public long rowId = -1L;
  public otEPubWordLocation wordLocation;
  public otEPubLocation epubLocation;
  /** toDisplayString(true) and toDisplayString(false), once made. */
  public OtString cachedText;
  public OtString cachedShortText;

  public otVerseLocation()
  {
    super(0L);
  }

  public otVerseLocation(int book, int chapter, int verse)
  {
    this(0L, book, chapter, 0L, verse);
  }

  public otVerseLocation(long productId, int book, int chapter, long word, int verse)
  {
    super(productId);
    this.book = book;
    this.chapter = chapter;
    this.word = word;
    this.verse = verse;
  }

  /**
   * A copy with the same product, verse and anchor, and copies of the word and physical positions;
   * null for null.
   */
  public static otVerseLocation copy(otVerseLocation source)
  {
    if (source == null) {
      return null;
    }
    otVerseLocation location = new otVerseLocation(source.productId, source.book, source.chapter, source.word, source.verse);
    location.anchor = source.anchor;
    location.rowId = source.rowId;
    location.wordLocation = otEPubWordLocation.copy(source.wordLocation);
    if (source.epubLocation != null) {
      location.epubLocation = otEPubLocation.copy(source.epubLocation);
    }
    return location;
  }

  /**
   * Parses "book", "book.chapter" or "book.chapter.verse" (surrounding blanks ignored); null when
   * the text is empty, a part is not a number, there are more than three parts or the book is not
   * positive.
   */
  public static otVerseLocation fromString(OtString text)
  {
    if (text == null || text.value == null) {
      return null;
    }
    String[] parts = text.value.trim().split("\\.", -1);
    if (parts.length > 3) {
      return null;
    }
    int[] numbers = new int[3];
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i].trim();
      if (part.isEmpty() || !part.chars().allMatch(Character::isDigit)) {
        return null;
      }
      try {
        numbers[i] = Integer.parseInt(part);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    if (numbers[0] <= 0) {
      return null;
    }
    return new otVerseLocation(numbers[0], numbers[1], numbers[2]);
  }

  /** The verse of a {"book", "chapter", "verse"} object (see AsJson); null for null or no book. */
  public static otVerseLocation fromVerseJson(JsonObjectWrapper json)
  {
    if (json == null) {
      return null;
    }
    int book = json.getInt("book");
    if (book <= 0) {
      return null;
    }
    return new otVerseLocation(book, json.getInt("chapter"), json.getInt("verse"));
  }

  public JsonObjectWrapper AsJson()
  {
    JsonObjectWrapper json = new JsonObjectWrapper();
    json.putInt(book, "book");
    json.putInt(chapter, "chapter");
    json.putInt(verse, "verse");
    return json;
  }

  public long getReference()
  {
    return book * 1000000L + chapter * 1000L + verse;
  }

  /** A verse has no anchor: its location id is its reference number. */
  @Override
  public long getLocationId()
  {
    return getReference();
  }

  /** Sets book, chapter and verse from a reference number (see getReference). */
  public void setReference(long reference)
  {
    this.book = (int) (reference / 1000000L);
    this.chapter = (int) ((reference / 1000L) % 1000L);
    this.verse = (int) (reference % 1000L);
    clearCaches();
  }

  /** Sets every part of the location, as the five-argument constructor does. */
  public void setLocation(long productId, int book, int chapter, long word, int verse)
  {
    this.productId = productId;
    this.book = book;
    this.chapter = chapter;
    this.word = word;
    this.verse = verse;
    clearCaches();
  }

  private void clearCaches()
  {
    this.rowId = -1L;
    this.wordLocation = null;
    this.epubLocation = null;
    this.cachedText = null;
    this.cachedShortText = null;
  }

  /** The verse with this reference number (see getReference); null for no book. */
  public static otVerseLocation fromId(long reference)
  {
    otVerseLocation location = new otVerseLocation();
    location.setReference(reference);
    return location.book > 0 ? location : null;
  }

  /** True when no book is set. */
  public boolean isEmpty()
  {
    return book <= 0;
  }

  /** True when the location points into a verse (a word after its start), not at a whole verse. */
  public boolean HasSubVerse()
  {
    return word > 0L;
  }

  /** The verse index of the book with this product id; null without one. */
  private VerseRepository verseIndex()
  {
    Book bible = productId > 0L ? otLibrary.getInstance().getDocumentInfo(productId) : null;
    return bible == null ? null : bible.getVerseInfo();
  }

  /** True when the book's verse index holds this verse (without an index: when a book is set). */
  public boolean IsValid()
  {
    VerseRepository index = verseIndex();
    return index != null ? index.containsLocation(this) : !isEmpty();
  }

  /** Moves to the verse that follows in the book's verse index; false (unchanged) at the end. */
  public boolean Next()
  {
    VerseRepository index = verseIndex();
    return index != null && index.advance(this);
  }

  /**
   * Moves to the verse before this one: the verse before in the chapter, else the last verse of
   * the chapter before, else the last verse of the nearest book before that has chapters. False,
   * leaving the location as it was, when there is none.
   */
  public boolean Previous()
  {
    VerseRepository index = verseIndex();
    if (index == null) {
      return false;
    }
    int b = book;
    int c = chapter;
    int v = verse - 1;
    if (v < 1) {
      c--;
      while (b > 0 && c < 1) {
        b--;
        c = b > 0 ? index.getFirstVerse(b) : 0;
      }
      if (b < 1) {
        return false;
      }
      v = index.getVerseCount(b, c);
    }
    otVerseLocation previous = new otVerseLocation(productId, b, c, 0L, v);
    if (!index.containsLocation(previous)) {
      return false;
    }
    setLocation(productId, b, c, 0L, v);
    return true;
  }

  /**
   * Brings the chapter and verse within the book as the verse index has it (a chapter or verse past
   * the end becomes the last one, 0 becomes 1); nothing changes for a verse the index holds.
   */
  public void Normalize(VerseRepository index)
  {
    if (index == null || index.containsLocation(this)) {
      return;
    }
    int chapters = index.getFirstVerse(book);
    if (chapters > 0) {
      int c = Math.max(1, Math.min(chapter, chapters));
      int v = Math.max(1, Math.min(verse, index.getVerseCount(book, c)));
      setLocation(productId, book, c, word, v);
    }
  }

  /**
   * Orders by book, then chapter, then verse: negative when this verse comes first, 0 for the same
   * verse, positive when it comes later. A null location comes first.
   */
  public int compareLocation(otVerseLocation other)
  {
    if (other == null) {
      return 1;
    }
    if (book != other.book) {
      return book < other.book ? -1 : 1;
    }
    if (chapter != other.chapter) {
      return chapter < other.chapter ? -1 : 1;
    }
    if (verse != other.verse) {
      return verse < other.verse ? -1 : 1;
    }
    return 0;
  }

  public int compare(otVerseLocation other)
  {
    return compareLocation(other);
  }

  /**
   * "John 3:16" (fullName) or the abbreviation ("Jn 3:16"); the chapter and verse are left out when
   * not set.
   */
  public OtString toDisplayString(boolean fullName)
  {
    OtString cached = fullName ? cachedText : cachedShortText;
    if (cached != null) {
      return cached;
    }
    String name = fullName ? VerseLocationBase.getBookName(book) : VerseLocationBase.getBookAbbreviation(book, false);
    StringBuilder text = new StringBuilder(name == null ? "" : name);
    if (chapter > 0) {
      text.append(' ').append(chapter);
      if (verse > 0) {
        text.append(':').append(verse);
      }
    }
    OtString result = new OtString(text.toString());
    if (fullName) {
      cachedText = result;
    } else {
      cachedShortText = result;
    }
    return result;
  }

  /**
   * Reads a reference as people write it, "John 3:16", "Jn 3" or "43.3.16", into this location
   * (book by its full name or abbreviation, any case); false, leaving the location as it was, when
   * the text is none of these.
   */
  public boolean parseText(MutableText text, boolean keepProduct)
  {
    String value = text == null ? null : text.toString().trim();
    if (value == null || value.isEmpty()) {
      return false;
    }
    otVerseLocation parsed = fromString(new OtString(value));
    if (parsed == null) {
      Matcher m = REFERENCE.matcher(value);
      if (!m.matches()) {
        return false;
      }
      int bookNumber = bookNamed(m.group(1).trim());
      if (bookNumber <= 0) {
        return false;
      }
      parsed = new otVerseLocation(bookNumber, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
    }
    setLocation(keepProduct ? productId : 0L, parsed.book, parsed.chapter, 0L, parsed.verse);
    return true;
  }

  private static final Pattern REFERENCE = Pattern.compile("(.*?\\D)\\s*(?:(\\d+)(?:\\s*:\\s*(\\d+))?)?");

  private static int bookNamed(String name)
  {
    for (int number = 1; number < 200; number++) {
      String full = VerseLocationBase.getBookName(number);
      String abbreviation = VerseLocationBase.getBookAbbreviation(number, false);
      if ((full != null && full.equalsIgnoreCase(name)) || (abbreviation != null && abbreviation.equalsIgnoreCase(name))) {
        return number;
      }
    }
    return 0;
  }

  public OtString toReferenceString(boolean fullName)
  {
    return toDisplayString(fullName);
  }

  public OtString getDisplayName(boolean fullName)
  {
    return toDisplayString(fullName);
  }



  public OtString toOtString(boolean fullName)
  {
    return toDisplayString(fullName);
  }

  @Override
  public long CompareToObject(SearchableItem object, String key)
  {
    otVerseLocation other = ComparableObject.asType(object, otVerseLocation.class);
    if (other == null) {
      ReadingLocation location = ComparableObject.asType(object, ReadingLocation.class);
      other = location == null ? null : location.getVerseLocation();
    }
    if (other == null) {
      throw new otIncomparableException(getClass().getName(), object == null ? null : object.getClass().getName(), null, key);
    }
    return compareLocation(other);
  }

  @Override
  public boolean IsEqual(ComparableObject object)
  {
    otVerseLocation other = ComparableObject.asType(object, otVerseLocation.class);
    return other != null && compareLocation(other) == 0;
  }

  @Override
  public long GetHash()
  {
    return getReference();
  }

  @Override
  public otVerseLocation getVerseLocation()
  {
    return copy(this);
  }

  /**
   * Where the verse starts in the book's text, from the book's verse index (looked up once); null
   * without a product or when the book has no such verse.
   */
  @Override
  public otEPubWordLocation getWordLocation()
  {
    if (wordLocation == null && productId > 0L) {
      Book book = otLibrary.getInstance().getDocumentInfo(productId);
      VerseRepository verseInfo = book == null ? null : book.getVerseInfo();
      if (verseInfo != null) {
        wordLocation = verseInfo.toWordLocation(this);
      }
    }
    return otEPubWordLocation.copy(wordLocation);
  }

  public otEPubWordLocation toWordLocation()
  {
    return getWordLocation();
  }

  public otEPubWordLocation getStartWordLocation()
  {
    return getWordLocation();
  }

  /** The physical position of the verse (from its word position when not known), with this verse. */
  @Override
  public PositionedLocation asPositioned()
  {
    otEPubLocation location = null;
    if (epubLocation != null) {
      location = otEPubLocation.copy(epubLocation);
    } else {
      otEPubWordLocation start = getWordLocation();
      PositionedLocation positioned = start == null ? null : start.asPositioned();
      location = ComparableObject.asType(positioned, otEPubLocation.class);
    }
    if (location != null) {
      location.setVerseLocation(copy(this));
    }
    return location;
  }

  @Override
  public boolean isWordBased()
  {
    return wordLocation != null;
  }

  public boolean hasVerseLocation()
  {
    return true;
  }

  /** Takes the book, chapter and verse of location (nothing for null). */
  @Override
  public void setVerseLocation(otVerseLocation location)
  {
    if (location != null && location != this) {
      this.book = location.book;
      this.chapter = location.chapter;
      this.verse = location.verse;
      clearCaches();
      this.rowId = location.rowId;
    }
  }

  @Override
  public void setWordLocation(otEPubWordLocation location)
  {
    this.wordLocation = location;
  }
}
