package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

/**
 * Base for book locations: a product id and an optional anchor, plus optional verse, word and
 * physical forms.
 */
public abstract class ReadingLocation extends ComparableObject implements JsonConvertible, ContentLocation,
        LocationProvider, EventMarker {

    /**
     * The product ID
     */
    public long productId;

    /**
     * An optional anchor
     */
    public OtString anchor;

    /**
     * Constructor
     */
    public ReadingLocation(final long productId) {
        this.productId = productId;
        this.anchor = null;
    }

    /**
     * Copies a location as its concrete location type
     * @param source the location
     * @return the copy
     */
    public static ReadingLocation convertLocation(final ReadingLocation source) {
        otEPubLocation epubLoc = ComparableObject.asType(source, otEPubLocation.class);
        ReadingLocation n = null;
        // The checks run in order and a later match replaces an earlier copy, so a word location
        // is copied as its most specific type.
        if (epubLoc != null) {
            n = otEPubLocation.copy(epubLoc);
        }
        otVerseLocation verseLoc = ComparableObject.asType(source, otVerseLocation.class);
        if (verseLoc != null) {
            n = otVerseLocation.copy(verseLoc);
        }
        otEPubWordLocation wordLoc = ComparableObject.asType(source, otEPubWordLocation.class);
        if (wordLoc != null) {
            n = otEPubWordLocation.copy(wordLoc);
        }
        if (n != null) {
            if (source != null && source.anchor != null) {
                // The source anchor is carried onto the copy, since it may not be part of the
                // typed copy.
                n.anchor = null;
                n.anchor = source.anchor;
            }
        }
        return n;
    }

    /**
     * Converts a json into a location
     * @param jo the JSON object
     * @return a location
     */
    public static ReadingLocation fromJson(final JsonObjectWrapper jo) {
        boolean validPos = (jo != null);
        ReadingLocation vl = null;
        if (jo != null) {
            JsonScalarValue val = ComparableObject.asType(jo.getValue("productId"), JsonScalarValue.class);
            JsonObjectWrapper phys = jo.getObject("physicalLocation");
            JsonObjectWrapper word = jo.getObject("wordLocation");
            JsonObjectWrapper verse = jo.getObject("verseLocation");
            // Parsing is attempted when a product id or a verse is present, or when neither
            // physical nor word data is present.
            if (val != null || (phys == null && word == null) || verse != null) {
                long productId = (val != null) ? JsonValueConverter.toLong(val.value) : 0;

                // Create the physical location
                otEPubLocation pl = null;
                if (phys != null) {
                    long fileIndex = phys.getLong("fileIndex");
                    long fileOffset = phys.getLong("fileOffset");
                    vl = pl = new otEPubLocation(productId, fileIndex, fileOffset);
                }

                // Add the word location
                if (word != null) {
                    otEPubWordLocation wl = otEPubWordLocation.create(productId,
                            word.getLong("blockId"), word.getInt("wordId"));
                    // The physical location is the primary form when present, and the word
                    // location attaches to it; otherwise the word location becomes the result.
                    if (vl == null) {
                        vl = wl;
                    }
                    else {
                        pl.setWordLocation(wl);
                    }
                }

                // Create the verse location
                otVerseLocation vl2 = otVerseLocation.fromVerseJson(verse);
                if (vl2 != null) {
                    vl2.SetProductId(productId);
                }

                // Add the verse location
                if (vl2 != null) {
                    if (vl == null) {
                        vl = vl2;
                    }
                    else {
                        vl.setVerseLocation(vl2);
                    }
                }

                // Add an anchor
                String anchor = jo.getString("anchor");
                if (anchor != null && vl != null) {
                    vl.setAnchor(new OtString(anchor));
                }

                validPos = (vl != null);
                if (validPos) {
                    return vl;
                }
            }
        }
        return null;
    }

    /**
     * Gets the verse location
     * @return the verse location
     */
    public abstract otVerseLocation getVerseLocation();

    /**
     * Gets the word location
     * @return the word location
     */
    public abstract otEPubWordLocation getWordLocation();

    /**
     * Gets a hashed ID for the location from the product ID and anchor
     * @return the ID
     */
    public long getLocationId() {
        // A location without an anchor is hashed with an empty anchor.
        return HashUtil.hashString(productId, anchor != null ? anchor.value : "");
    }

    /**
     * Gets the positioned form of the location
     * @return the positioned location
     */
    public abstract PositionedLocation asPositioned();

    /**
     * Gets a location based on the physical position
     * @return the physical position
     */
    public final otEPubLocation getPhysicalLocation() {
        // The word location is copied onto the positioned form before it is cast; non-EPub
        // positioned forms yield null.
        ReadingLocation vl = this.asPositioned();
        if (vl != null) {
            otEPubWordLocation wl = this.getWordLocation();
            if (wl != null) {
                vl.setWordLocation(wl);
            }
        }
        return ComparableObject.asType(vl, otEPubLocation.class);
    }

    /**
     * Gets the word position for this location
     * @return the word position
     */
    public final otEPubWordLocation getWordPosition() {
        return this.getWordLocation();
    }

    /**
     * Checks whether the current location is a word location
     * @return true if it is a word based location
     */
    public abstract boolean isWordBased();

    /**
     * Assigns an anchor to the location
     * @param anchor the anchor
     */
    public final void setAnchor(OtString anchor) {
        // A derived anchor in ToJsonValue is only written to the JSON, never stored on the
        // location.
        if (this.anchor != anchor) {
            this.anchor = anchor;
        }
    }

    /**
     * Assigns the verse location
     * @param verseLocation the verse location
     */
    public abstract void setVerseLocation(otVerseLocation verseLocation);

    /**
     * Assigns the word location
     * @param wordLocation the word location
     */
    public abstract void setWordLocation(otEPubWordLocation wordLocation);

    /**
     * Assigns the product ID to the location
     * @param productId the product ID
     */
    public void SetProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Gets the JSON node to represent the location
     * @return the JSON node
     */
    @Override
    public final JsonValueNode ToJsonValue() {
        JsonObjectWrapper no = new JsonObjectWrapper();
        OtString anchor = this.anchor;
        otVerseLocation vl = this.getVerseLocation();
        if (vl != null) {
            no.putObject("verseLocation", vl.AsJson());
            if (anchor == null) {
                // A verse anchor comes first, so a word-based block anchor is used only when there
                // is neither a stored anchor nor a verse; for example book 1, chapter 2, verse 3
                // gives [data-verse|="1.2.3"].
                anchor = OtString.format("[data-verse|=\"%1$d.%2$d.%3$d\"]", vl.book, vl.chapter, vl.verse);
            }
        }
        WordBookmark bookmark = ComparableObject.asType(this, WordBookmark.class);
        boolean more = (bookmark != null);
        if (more) {
            JsonObjectWrapper jo = new JsonObjectWrapper();
            // Each field read is preceded by ensureLoaded so the bookmark's values are populated.
            bookmark.ensureLoaded();
            jo.putLongAsString(bookmark.position, "blockId");
            jo.putBoolean("IsWordCountForVerse", bookmark.isResolved());
            bookmark.ensureLoaded();
            jo.putInt((int) bookmark.resolvedPosition, "wordCountInVerse");
            bookmark.ensureLoaded();
            jo.putInt((int) bookmark.fallbackPosition, "wordCountInBlock");
            no.putObject("searchLocation", jo);
        }

        // If there is a product ID, provide a location in terms of the
        // physical file and offset
        if (this.productId > 0) {
            no.putLongAsString(this.productId, "productId");
            otEPubLocation pl = this.getPhysicalLocation();
            if (pl != null) {
                JsonObjectWrapper jo = new JsonObjectWrapper();
                jo.putLongAsString(pl.spineItemId, "fileIndex");
                jo.putLongAsString(pl.spineItemOffset, "fileOffset");
                no.putObject("physicalLocation", jo);
            }
            if (!more) {
                otEPubWordLocation wl = this.getWordLocation();
                if (wl != null) {
                    JsonObjectWrapper jo = new JsonObjectWrapper();
                    jo.putLongAsString(wl.getObjectId(), "blockId");
                    jo.putInt((int) wl.offset, "wordId");
                    no.putObject("wordLocation", jo);
                    if (anchor == null) {
                        anchor = OtString.format("[data-block_id=\"%1$d\"]",
                            wl.objectId);
                    }
                }
            }
        }

        // Add the anchor
        if (anchor != null) {
            no.putString("anchor", anchor.value);
        }

        // Return the node
        return no;
    }

    /**
     * Gets the verse location for the reading location
     * @return a verse location
     */
    @Override
    public final otVerseLocation getLocation() {
        return this.getVerseLocation();
    }

}
