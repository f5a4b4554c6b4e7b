/*
 * Represents a word position in an EPUB book as a block (object id) and an offset, with an
 * optional block hash that can stand in for the id. Block, object id, hash text, verse and EPUB
 * location are filled lazily from the book in the shared otLibrary and cached in fields. getItem
 * is the hub: it resolves the block by id when one is set and by hash otherwise, and getObjectId
 * and getHashText each fill their gap through it. Positions order by object id, then offset.
 * setWordLocation clears the caches for a new position, and only product id, anchor, object id,
 * offset and hash survive parcelling.
 */
package core.otBook.location;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.math.otMath;
import core.otFoundation.util.otIncomparableException;

import unnamed.Book;
import unnamed.BlockRepository;
import unnamed.ComparableObject;
import unnamed.DatabaseRecord;
import unnamed.HashUtil;
import unnamed.Location2;
import unnamed.OtString;
import unnamed.PositionedLocation;
import unnamed.ReadingLocation;
import unnamed.SearchableItem;
import unnamed.SpineBlock;
import unnamed.VerseRepository;
import unnamed.WordLocationMarker;

public class otEPubWordLocation
  extends Location2
  implements WordLocationMarker, Parcelable
{
  /**
   * Block hash; lets the block be found while objectId is still -1.
   */
  public OtString hash;
  /**
   * -1 means unset until getObjectId resolves it from the block found by hash.
   */
  public long objectId;
  public long offset;
  public SpineBlock item;
  public otVerseLocation verseLocation;
  /**
   * Cached EPUB location of the block, filled by asPositioned.
   */
  public otEPubLocation epubLocation;
  /**
   * Reads fields in the order writeToParcel writes them. The text "null" stands for a missing
   * anchor or hash.
   */
  public static final Parcelable.Creator<otEPubWordLocation> CREATOR = new Parcelable.Creator()
  {
    @Override
    public final otEPubWordLocation createFromParcel(Parcel parcel)
    {
      otEPubWordLocation location = new otEPubWordLocation(0L, 0);
      location.productId = parcel.readLong();
      String anchor = parcel.readString();
      if (!"null".equals(anchor)) {
        location.anchor = new OtString(anchor);
      }
      location.objectId = parcel.readLong();
      location.offset = parcel.readLong();
      String hash = parcel.readString();
      if (!"null".equals(hash)) {
        location.hash = new OtString(hash);
      }
      return location;
    }

    @Override
    public final otEPubWordLocation[] newArray(int size)
    {
      return new otEPubWordLocation[size];
    }
  };
  
  /**
   * -1 marks both id and offset as unset.
   */
  public otEPubWordLocation(long productId)
  {
    super(productId);
    this.objectId = -1L;
    this.offset = -1L;
  }
  
  /**
   * Returns null for a null source. Without a hash the copy is built through create. With a hash
   * it keeps the hash and offset and takes the object id only when it is set, leaving -1
   * otherwise. The block reference is shared, the verse location and anchor are copied, and the
   * cached EPUB location is dropped.
   */
  public static otEPubWordLocation copy(otEPubWordLocation source)
  {
    if (source == null) {
      return null;
    }

    otEPubWordLocation newLocation = null;

    if (source.hash == null)
    {
      newLocation = create(source.productId, source.objectId, source.offset);
      if (source.hash != null) {
        newLocation.hash = source.hash;
      }
    }
    else
    {
      long productId = source.productId;
      long docOffset = source.offset;
      OtString otherHash = source.hash;

      newLocation = new otEPubWordLocation(productId);
      newLocation.offset = docOffset;
      newLocation.hash = otherHash;

      if (source.objectId >= 0L)
      {
        long objectId = source.objectId;
        newLocation.objectId = objectId;
      }
    }

    if (source.item != null) {
      newLocation.item = source.item;
    }

    if (source.verseLocation != null)
    {
      otVerseLocation sourceVerse = source.verseLocation;
      newLocation.verseLocation = otVerseLocation.copy(sourceVerse);
    }

    if (source.anchor != null)
    {
      OtString sourceAnchor = source.anchor;
      newLocation.anchor = new OtString(sourceAnchor);
    }

    return newLocation;
  }
  
  public static otEPubWordLocation create(long productId, long objectId, long documentOffset)
  {
    otEPubWordLocation location = new otEPubWordLocation(productId);
    location.objectId = objectId;
    location.offset = documentOffset;
    return location;
  }

  /**
   * A word location is compared by position, and a ReadingLocation is compared through its word
   * location. Anything else, or a reading location without a word location, gives 1. A null
   * argument throws otIncomparableException.
   */
  @Override
  public final long CompareToObject(SearchableItem object)
  {
    long order = 0L;
    if (object == null) {
      throw new otIncomparableException(getClass().getName(), null, null, null);
    }
    otEPubWordLocation wordLocation = ComparableObject.asType(object, otEPubWordLocation.class);
    if (wordLocation != null)
    {
      order = comparePosition(wordLocation);
    }
    else
    {
      ReadingLocation readingLocation = ComparableObject.asType(object, ReadingLocation.class);
      if (readingLocation != null)
      {
        wordLocation = readingLocation.getWordLocation();
        if (wordLocation != null) {
          order = comparePosition(wordLocation);
        } else {
          order = 1L;
        }
      }
      else
      {
        order = 1L;
      }
    }
    return order;
  }

  @Override
  public final PositionedLocation asPositioned()
  {
    // Finds the block and takes its otEPubLocation once, caching it.
    // ReadingLocation.convertLocation then gives the positioned form, and the result is null when
    // either step yields nothing.
    if (this.epubLocation == null)
    {
      SpineBlock block = getItem();
      otEPubLocation location;
      if (block == null)
      {
        location = null;
      }
      else
      {
        location = block.GetLocation();
      }
      if (location != null) {
        this.epubLocation = location;
      }
    }
    PositionedLocation positionedLocation = null;
    ReadingLocation readingLocation = ReadingLocation.convertLocation(epubLocation);
    if (readingLocation != null) {
      positionedLocation = readingLocation.asPositioned();
    }
    return positionedLocation;
  }

  @Override
  public final otVerseLocation getVerseLocation()
  {
    // Resolved once through the book's verse index, and only for a positive product id.
    if (this.verseLocation == null) {
      if (productId > 0L)
      {
        otLibrary library = otLibrary.getInstance();
        Book book = library.getDocumentInfo(productId);
        if (book != null)
        {
          VerseRepository verseInfo = book.getVerseInfo();
          if (verseInfo != null) {
            verseLocation = verseInfo.toVerseLocation(this);
          }
        }
      }
    }
    return otVerseLocation.copy(this.verseLocation);
  }

  @Override
  public final otEPubWordLocation getWordLocation()
  {
    return copy(this);
  }

  @Override
  public final long getLocationId()
  {
    // With a non-empty hash the id is derived from offset and hash text alone; otherwise the base
    // class id is used.
    OtString hashVal = getHashText();
    if (hashVal != null) {
      String hashText = hashVal.value;
      if (hashText.length() > 0) {
        return HashUtil.hashString(offset, hashText);
      }
    }
    return super.getLocationId();
  }

  @Override
  public final long GetHash()
  {
    // Example: object id 2 and offset 10 give 794 ^ 10 = 784. A verse location mixes in its hash
    // after another multiply by 397. Anchor and hash take no part.
    long result = getObjectId() * 397L ^ offset;

    otVerseLocation verse = verseLocation;
    if (verse != null)
    {
      long verseHash = verseLocation.GetHash();
      result *= 397L;
      result ^= verseHash;
    }

    return result;
  }
    
  @Override
  public final boolean IsEqual(ComparableObject object)
  {
    if (this == object) {
      return true;
    }

    otEPubWordLocation other = ComparableObject.asType(object, otEPubWordLocation.class);

    if (other == null) {
      return false;
    }

    // Object id and offset must match. When both sides have verses, the verses decide. When the
    // object id is -1 and only one side has a verse, the two differ. Otherwise a verse on one side
    // alone does not matter.
    if ((getObjectId() != other.getObjectId()) || (offset != other.offset)) {
      return false;
    }

    if ((verseLocation != null) && (other.verseLocation != null)) {
      return verseLocation.IsEqual(other.verseLocation);
    }

    if ((getObjectId() == -1L) && (((verseLocation == null) && (other.verseLocation != null)) || ((verseLocation != null) && (other.verseLocation == null)))) {
      return false;
    }

    return true;
  }

  @Override
  public final boolean isWordBased()
  {
    return this.verseLocation != null;
  }

  @Override
  public final void setVerseLocation(otVerseLocation verseLocation)
  {
    if (this.verseLocation != verseLocation) {
      this.verseLocation = verseLocation;
    }
  }

  @Override
  public final void setWordLocation(otEPubWordLocation source) {
    // Takes the position and hash from source, then drops the cached EPUB location, verse and
    // block so the next getter reloads them for the new position. The anchor is kept.
    this.objectId = source.objectId;
    this.offset = source.offset;
    this.hash = null;
    if (source.hash != null) {
      this.hash = source.hash;
    }
    this.epubLocation = null;
    this.verseLocation = null;
    this.item = null;
  }

  public final OtString getHashText() {
    // Reads the block's hash column the first time. With no block the hash stays null, and the
    // lookup repeats on the next call.
    if (this.hash == null) {
      DatabaseRecord record = getItem();
      if (record != null) {
        String hashText = record.GetString("hash");
        this.hash = new OtString(hashText);
      } else {
        this.hash = null;
      }
    }
    return this.hash;
  }
      
  public final long getBlockId() {
    return getObjectId();
  }

  public final long getObjectId() {
    // A -1 id is resolved from the block found by hash; without a hash it stays -1.
    if ((this.objectId < 0L) && (this.hash != null)) {
      DatabaseRecord record = getItem();
      if (record != null) {
        this.objectId = record.GetObjectId();
      }
    }
    return this.objectId;
  }

  public final SpineBlock getItem() {
    // Looks up by object id when one is set, else by hash. With neither, or with no book or index,
    // the block stays null and is looked up again on the next call.
    if (this.item == null) {
      otLibrary library = otLibrary.getInstance();
      Book book = library.getDocumentInfo(productId);
      if (book != null) {
        BlockRepository index = book.getDocumentIndex();
        if (index != null) {
          if (this.objectId >= 0L) {
            SpineBlock block = index.getBlock(this.objectId);
            this.item = block;
          } else if (this.hash != null) {
            SpineBlock block = index.findBlockByHash(this.hash.value);
            this.item = block;
          }
        }
      }
    }
    return this.item;
  }
    
  /**
   * True for a later block, or for the same block at a larger offset; equal positions give false.
   */
  public final boolean isAfter(otEPubWordLocation other) {
    long ownObjectId = getObjectId();
    long otherObjectId = other.getObjectId();
    boolean ret = ownObjectId > otherObjectId;
    if (!ret) {
      ret = (ownObjectId == otherObjectId) && (offset > other.offset);
    }
    return ret;
  }

  public final boolean isBeforeOrEqual(otEPubWordLocation other) {
    // Throws otArgumentNullException for a null location; equal positions give true.
    if (other == null) {
      throw new otArgumentNullException("location");
    }
    long ownObjectId = getObjectId();
    long otherObjectId = other.getObjectId();
    boolean ret = ownObjectId < otherObjectId;
    if (!ret) {
      ret = (ownObjectId == otherObjectId) && (offset <= other.offset);
    }
    return ret;
  }
  
  /**
   * Example: same block, offsets 10 and 12, tolerance 3 gives near. Verses then decide as in
   * IsEqual.
   */
  public final boolean isNear(otEPubWordLocation other, int tolerance) {
    boolean ret = false;

    if ((getObjectId() == other.getObjectId()) && (otMath.abs(offset - other.offset) <= tolerance)) {
      ret = true;
    }
    if (ret) {
      otVerseLocation verse = verseLocation;
      if ((verse != null) && (other.verseLocation != null)) {
        return verse.IsEqual(other.verseLocation);
      }
    }
    if (ret) {
      if ((getObjectId() == -1L) && (((verseLocation == null) && (other.verseLocation != null)) || ((verseLocation != null) && (other.verseLocation == null)))) {
        ret = false;
      }
    }
    return ret;
  }

  /**
   * Gives the difference of object ids, else of offsets, cast to int. Object 7 against object 4
   * gives 3; the same block with offsets 30 and 45 gives -15.
   */
  public final int comparePosition(otEPubWordLocation toLocation) {
    int ret = 0;
    if (this == toLocation) {
      ret = 0;
    } else if (getObjectId() != toLocation.getObjectId()) {
      ret = (int)(getObjectId() - toLocation.getObjectId());
    } else if (offset != toLocation.offset) {
      ret = (int)(offset - toLocation.offset);
    }
    return ret;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(this.productId);
    // Concatenation writes "null" for a missing anchor or hash, which createFromParcel maps back
    // to null. Block, verse and EPUB location are not written.
    parcel.writeString("" + this.anchor);
    parcel.writeLong(objectId);
    parcel.writeLong(offset);
    parcel.writeString("" + hash);
  }

  // Leaves object id and offset unset; used when reading from a parcel
  public otEPubWordLocation(long productId, int i)
  {
    super(productId);
  }
}
