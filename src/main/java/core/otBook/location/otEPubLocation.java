/*
 * Represents a position in an EPUB book as a product id, a spine item id and an offset within that
 * spine item. It finds the related verse, word and spine block on demand through the shared
 * otLibrary instance. Each lookup runs only for a positive product id and caches its result in a
 * public field, so later calls skip the book query. The verse and word getters hand back copies of
 * the cached objects. Locations order by product, then spine item, then offset, and pass between
 * Android components as a parcel of product id, anchor text, spine item id and offset.
 */
package core.otBook.location;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.library.otLibrary;
import core.otFoundation.util.otIncomparableException;

import unnamed.AnchorRecord;
import unnamed.AnchorRepository;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.EmptyObjectList;
import unnamed.LazyValue;
import unnamed.OtString;
import unnamed.PositionedLocation;
import unnamed.ProductIdReader;
import unnamed.ReadingLocation;
import unnamed.SearchableItem;
import unnamed.SpineBlock;
import unnamed.SqlRowFactory;
import unnamed.SqliteDataContext;
import unnamed.VerseRecord;
import unnamed.VerseRepository;

public class otEPubLocation
  extends PositionedLocation
  implements Parcelable
{
  public long spineItemId;
  public long spineItemOffset;
  /**
   * Cached result of getVerseLocation; whether it is set also decides isWordBased.
   */
  public otVerseLocation verseLocation;
  /**
   * Cached result of getWordLocation, resolved from the anchor.
   */
  public otEPubWordLocation wordLocation;
  /**
   * Cached spine block, filled by getItem.
   */
  public SpineBlock item;
  /**
   * Rebuilds a location in the order writeToParcel writes it. Only the four parcelled values come
   * back, so the cached verse, word and block are looked up again when first needed.
   */
  public static final Parcelable.Creator<otEPubLocation> CREATOR = new Parcelable.Creator()
  {
    @Override
    public final otEPubLocation createFromParcel(Parcel parcel)
    {
      otEPubLocation location = new otEPubLocation(0L);
      location.productId = parcel.readLong();
      String anchor = parcel.readString();
      // writeToParcel stores a missing anchor as the text "null", which is turned back into no
      // anchor here.
      if (!"null".equals(anchor)) {
        location.anchor = new OtString(anchor);
      }
      location.spineItemId = parcel.readLong();
      location.spineItemOffset = parcel.readLong();
      return location;
    }

    @Override
    public final otEPubLocation[] newArray(int size)
    {
      return new otEPubLocation[size];
    }
  };
  
  /**
   * Leaves spine item id and offset at 0 and the caches empty.
   */
  public otEPubLocation(long productId)
  {
    super(productId);
  }
  
  public otEPubLocation(long productId, long spineItemId, long spineItemOffset)
  {
    super(productId);
    this.spineItemId = spineItemId;
    this.spineItemOffset = spineItemOffset;
    this.item = null;
    this.verseLocation = null;
    this.wordLocation = null;
  }

  /**
   * Copies position and anchor, and copies the word and verse locations when they are set. The
   * spine block is not carried over, so getItem finds it again on the copy.
   */
  public static otEPubLocation copy(otEPubLocation source)
  {
    otEPubLocation location = new otEPubLocation(source.productId, source.spineItemId, source.spineItemOffset);
    location.setAnchor(source.anchor);
    if (source.wordLocation != null) {
      location.setWordLocation(otEPubWordLocation.copy(source.wordLocation));
    }
    if (source.verseLocation != null) {
      location.setVerseLocation(otVerseLocation.copy(source.verseLocation));
    }
    return location;
  }
  
  /**
   * Orders by product id, then spine item id, then offset, each by subtraction, so the sign
   * carries the order. For example, spine item 3 against spine item 5 in the same product gives
   * -2. A location that is not an otEPubLocation throws otIncomparableException.
   */
  @Override
  public final long CompareToObject(SearchableItem object, String key)
  {
    long order = 0L;

    otEPubLocation other = ComparableObject.asType(object, otEPubLocation.class);
    if (other == null) {
      throw new otIncomparableException(getClass().getName(), null, getClass().getName(), null);
    }
    order = productId - other.productId;
    if (order == 0L) {
      order = spineItemId - other.spineItemId;
    }
    if (order == 0L) {
      order = spineItemOffset - other.spineItemOffset;
    }
    return order;
  }

  @Override
  public final PositionedLocation asPositioned()
  {
    return copy(this);
  }
  
  @Override
  public final otVerseLocation getVerseLocation()
  {
    // Queried at most once per instance and only for a positive product id; a missing book or
    // verse index leaves the field null.
    if ((this.verseLocation == null) && (productId > 0L))
    {
      otLibrary library = otLibrary.getInstance();
      Book book = library.getDocumentInfo(productId);
      if (book != null)
      {
        VerseRepository verseInfo = book.getVerseInfo();
        if (verseInfo != null)
        {
          LazyValue verseLoader = VerseRecord.lazyLoader;
          // Positional format arguments fill in the table and column names. %5$d is the spine item
          // id plus one and %6$d is the offset, so spine item 4 at offset 120 makes the query
          // match spine_item_id=5 and spine_item_offset=120.
          Object[] formatArgs = new Object[12];
          formatArgs[0] = "rowid";
          formatArgs[1] = "vc_verses";
          formatArgs[2] = "spine_item_id";
          formatArgs[3] = "spine_item_offset";
          formatArgs[4] = Long.valueOf(spineItemId + 1L);
          formatArgs[5] = Long.valueOf(spineItemOffset);
          formatArgs[6] = "book";
          formatArgs[7] = "chapter";
          formatArgs[8] = "verse";
          formatArgs[9] = "metadata";
          formatArgs[10] = "key";
          formatArgs[11] = "value";
          LazyValue productIdValue = ProductIdReader.lazyValue;
          // Verse at this spine position, else the last verse before it, else the last verse of the book
          String query = String.format("      SELECT (SELECT %12$s FROM %10$s WHERE %11$s=?), %7$s, %8$s, %9$s       FROM %2$s       WHERE %1$s = COALESCE(         (SELECT %1$s FROM %2$s WHERE %9$s IS NOT NULL AND %3$s=%5$d AND %4$s=%6$d),         (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL                AND %1$s < (SELECT %1$s FROM %2$s WHERE %9$s IS NOT NULL AND (%3$s>%5$d OR %3$s=%5$d AND %4$s>%6$d))),         (SELECT max(%1$s) FROM %2$s WHERE %9$s IS NOT NULL)       )",
                  formatArgs);
          Object[] columns = new Object[1];
          Object column = "product_id";
          columns[0] = column;
          // Supplies the single bound parameter, the metadata key product_id, for the first
          // subselect.
          EmptyObjectList queryArgs = new EmptyObjectList(Object.class, columns);
          // Built with 4, matching the four selected columns: metadata value, book, chapter and
          // verse.
          SqlRowFactory rowFactory = new SqlRowFactory(4);
          // The query result is cast to otVerseLocation and cached, so the query runs at most once
          // while it returns a value.
          verseLocation = ((otVerseLocation)((SqliteDataContext)verseInfo.dataSource).Query(query, queryArgs, rowFactory));
        }
      }
    }
    // Returns otVerseLocation.copy of the cached value rather than the field itself.
    return otVerseLocation.copy(verseLocation);
  }

  @Override
  public final otEPubWordLocation getWordLocation()
  {
    // Needs an anchor as well as a positive product id. The anchor is looked up within this spine
    // item in the book's lexicon index, and the word location comes from the anchor record's
    // reading location. Any missing link leaves the cache null.
    if ((wordLocation == null) && (productId > 0L) && (anchor != null))
    {
      otLibrary library = otLibrary.getInstance();
      Book book = library.getDocumentInfo(productId);
      AnchorRepository lexiconIndex = (book == null) ? null : book.getLexiconIndex();
      ReadingLocation readingLocation = null;
      AnchorRecord anchorRecord;
      if (lexiconIndex == null)
      {
        anchorRecord = null;
      }
      else
      {
        String anchorText = anchor.value;
        anchorRecord = lexiconIndex.findAnchor(spineItemId, anchorText);
      }
      if (anchorRecord != null)
      {
        readingLocation = anchorRecord.GetLocation();
      }
      if (readingLocation != null)
      {
        wordLocation = readingLocation.getWordLocation();
      }
    }
    // otEPubWordLocation.copy returns null when nothing was found.
    return otEPubWordLocation.copy(wordLocation);
  }
    
  @Override
  public final boolean IsEqual(ComparableObject object)
  {
    // Compares only spine item offset and id; product id and anchor are not checked, so the same
    // spine position in two books counts as equal.
    boolean equal = false;
    otEPubLocation other = ComparableObject.asType(object, otEPubLocation.class);
    if (other != null)
    {
      long a = spineItemOffset;
      long b = other.spineItemOffset;
      if (a == b)
      {
        a = spineItemId;
        b = other.spineItemId;
        if (a == b) {
          equal = true;
        }
      }
    }
    return equal;
  }

  @Override
  public final boolean isWordBased()
  {
    // True once a verse location is cached or set; the word location plays no part.
    return this.verseLocation != null;
  }

  @Override
  public final void setVerseLocation(otVerseLocation verseLocation)
  {
    if (verseLocation != this.verseLocation) {
      this.verseLocation = verseLocation;
    }
  }
  
  @Override
  public final void setWordLocation(otEPubWordLocation wordLocation)
  {
    if (this.wordLocation != wordLocation) {
      this.wordLocation = wordLocation;
    }
  }

  public final SpineBlock getItem()
  {
    // Found once through the book's document index from this location and then kept. It stays null
    // without a positive product id, a book or an index.
    if ((this.item == null) && (this.productId > 0L))
    {
      otLibrary library = otLibrary.getInstance();
      Book book = library.getDocumentInfo(this.productId);
      if ((book != null) && (book.getDocumentIndex() != null)) {
        this.item = book.getDocumentIndex().findBlockAt(this);
      }
    }
    return this.item;
  }
  
  // Packs spine item id and offset into one non-negative key
  public final long getPackedKey()
  {
    // Example: spine item 2 and offset 5 give 2<<32 | 5 = 8589934597. The mask clears the sign
    // bit. The two values stay in separate bits only while the offset lies in 0 to 2^32-1.
    return (this.spineItemId << 32 | this.spineItemOffset) & 0x7fffffffffffffffL;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(productId);
    // String.valueOf gives "null" for a missing anchor, and createFromParcel reads that back as no
    // anchor. The cached verse, word and block are not written.
    parcel.writeString(String.valueOf(anchor));
    parcel.writeLong(spineItemId);
    parcel.writeLong(spineItemOffset);
  }
}
