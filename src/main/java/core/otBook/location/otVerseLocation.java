package core.otBook.location;

import core.otFoundation.util.otIncomparableException;

import unnamed.ComparableObject;
import unnamed.JsonObjectWrapper;
import unnamed.OtString;
import unnamed.PositionedLocation;
import unnamed.ReadingLocation;
import unnamed.SearchableItem;
import unnamed.VerseLocationBase;

/**
 * A Bible location: book, chapter and verse numbers (1-based; 0 where a part is not given) in the
 * book with the product id, optionally with the word and physical (ePub) positions it was read from.
 * Its text form is "book.chapter.verse", as in the data-verse and data-vlink attributes of the
 * content ("43.3.16"); its reference number is book * 1000000 + chapter * 1000 + verse.
 */
public class otVerseLocation extends ReadingLocation
{
  public int book;
  public int chapter;
  public int verse;
  public long word;
  /** Row of the verse in the book's verse index, 0 when not looked up. */
  public long verseRowId;
  public otEPubWordLocation wordLocation;
  public otEPubLocation epubLocation;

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
    location.verseRowId = source.verseRowId;
    location.wordLocation = otEPubWordLocation.copy(source.wordLocation);
    if (source.epubLocation != null) {
      location.epubLocation = otEPubLocation.copy(source.epubLocation);
    }
    return location;
  }

  public static otVerseLocation Copy(otVerseLocation source)
  {
    return copy(source);
  }

  public static otVerseLocation copyOf(otVerseLocation source)
  {
    return copy(source);
  }

  public static otVerseLocation createCopy(otVerseLocation source)
  {
    return copy(source);
  }

  public static otVerseLocation fromValue(otVerseLocation source)
  {
    return copy(source);
  }

  public static otVerseLocation asVerseLocation(otVerseLocation source)
  {
    return copy(source);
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

  public static otVerseLocation parse(OtString text)
  {
    return fromString(text);
  }

  /** A verse from a data-verse attribute. */
  public static otVerseLocation fromDataVerse(OtString text)
  {
    return fromString(text);
  }

  /** One side of a data-vlink range ("43.3.16" of "43.3.16-43.3.18"). */
  public static otVerseLocation fromVlinkPart(OtString text)
  {
    return fromString(text);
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

  /** Sets book, chapter and verse from a reference number (see getReference). */
  public void setReference(long reference)
  {
    this.book = (int) (reference / 1000000L);
    this.chapter = (int) ((reference / 1000L) % 1000L);
    this.verse = (int) (reference % 1000L);
    this.verseRowId = 0L;
    this.wordLocation = null;
    this.epubLocation = null;
  }

  /** True when no book is set. */
  public boolean isEmpty()
  {
    return book <= 0;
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

  public int compareWith(otVerseLocation other)
  {
    return compareLocation(other);
  }

  /**
   * "John 3:16" (fullName) or the abbreviation ("Jn 3:16"); the chapter and verse are left out when
   * not set.
   */
  public OtString toDisplayString(boolean fullName)
  {
    String name = fullName ? VerseLocationBase.getBookName(book) : VerseLocationBase.getBookAbbreviation(book, false);
    StringBuilder text = new StringBuilder(name == null ? "" : name);
    if (chapter > 0) {
      text.append(' ').append(chapter);
      if (verse > 0) {
        text.append(':').append(verse);
      }
    }
    return new OtString(text.toString());
  }

  public OtString getDisplayString(boolean fullName)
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

  @Override
  public otEPubWordLocation getWordLocation()
  {
    return otEPubWordLocation.copy(wordLocation);
  }

  /** The physical position the verse was read from, with this verse; null when not known. */
  @Override
  public PositionedLocation asPositioned()
  {
    if (epubLocation == null) {
      return null;
    }
    otEPubLocation location = otEPubLocation.copy(epubLocation);
    location.setVerseLocation(copy(this));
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
      this.verseRowId = location.verseRowId;
    }
  }

  @Override
  public void setWordLocation(otEPubWordLocation location)
  {
    this.wordLocation = location;
  }
}
