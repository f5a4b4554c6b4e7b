/*
 * Builds a SQLite database that indexes study content found in an EPUB's DOM tree. A static
 * factory creates the schema and one attributes row, then wraps the database in a builder. Each
 * AddContentItems call opens a transaction and walks the tree in pre-order. Every section element
 * with a data-type attribute produces rows in book_locations, media_locations or
 * cross_reference_groups, plus a content_locations row and links to verse ranges and entities.
 * Three fields carry the last uncaptioned cross-reference group from one section to later ones
 * within the same call, so a following uncaptioned group with the same verse range can reuse it.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.DisposableHandle2;
import unnamed.TypedMap;
import unnamed.IndexedSequence;
import unnamed.ItemList;
import unnamed.LongValue;
import unnamed.SettingsMap;
import unnamed.FormatUtils;
import unnamed.PooledSqliteDatabase;
import unnamed.ObjectList;
import unnamed.VerseReference;
import unnamed.MutableText;
import unnamed.ComparableObject;
import unnamed.ObjectList2;
import unnamed.VerseRange;
import unnamed.SqliteRowReader;
import unnamed.OtString;
import unnamed.ShapePathAndStringHelpers;

/**
 * Holds the target database and the devotional section elements found so far; the database is
 * owned here until CloseDatabase closes it.
 */
public class otPubRCContentBuilder extends ComparableObject {
    /**
     * The database must not already hold these tables, because the plain CREATE TABLE statements
     * fail on an existing table. Schema creation and the attributes insert run in one transaction,
     * and the returned builder uses the same handle.
     */
    public static otPubRCContentBuilder CreateBuilder(PooledSqliteDatabase db, OtString title, long category) {
        // Notifications are switched off before the transaction starts, and nothing in this class
        // turns them back on.
        db.notificationsEnabled = false;
        db.beginTransaction();

        // Creates eleven tables. content_locations is the hub: specific_location_table selects
        // book_locations (1), media_locations (2) or cross_reference_groups (3), and
        // specific_location_id is the row id in that table.
        db.executeScript("CREATE TABLE bible_locations(id INTEGER PRIMARY KEY, start_book INTEGER, start_chapter INTEGER, start_verse INTEGER, end_book INTEGER, end_chapter INTEGER, end_verse INTEGER)");
        db.executeScript("CREATE TABLE book_locations(id INTEGER PRIMARY KEY, document_ident INTEGER, start_index INTEGER, start_offset INTEGER, end_index INTEGER, end_offset INTEGER, caption TEXT, subtitle TEXT, block_id INTEGER, word_id INTEGER)");
        db.executeScript("CREATE TABLE content_for_verse_ranges(id INTEGER PRIMARY KEY, content_locations_id INTEGER, verse_ranges_id INTEGER)");
        db.executeScript("CREATE TABLE content_locations(id INTEGER PRIMARY KEY, content_class_int_identifier INTEGER, specific_location_id INTEGER, specific_location_table INTEGER)");
        db.executeScript("CREATE TABLE cross_reference_bible_locations(id INTEGER PRIMARY KEY, cross_reference_groups_id INTEGER, bible_locations_id INTEGER)");
        db.executeScript("CREATE TABLE cross_reference_groups(id INTEGER PRIMARY KEY, caption TEXT)");
        db.executeScript("CREATE TABLE database_attributes(id INTEGER PRIMARY KEY, database_version INTEGER, time_stamp INTEGER, document_version INTEGER, title TEXT, copywrite TEXT, category INTEGER, notes TEXT)");
        db.executeScript("CREATE TABLE entity_content_locations(id INTEGER PRIMARY KEY, entity_identifier TEXT, content_locations_id INTEGER)");
        db.executeScript("CREATE TABLE media_locations(id INTEGER PRIMARY KEY, media_url TEXT, thumbnail_url TEXT, caption TEXT, document_ident INTEGER, book_index INTEGER, book_offset INTEGER)");
        db.executeScript("CREATE TABLE verse_ranges(id INTEGER PRIMARY KEY, start_book INTEGER, start_chapter INTEGER, start_verse INTEGER, end_book INTEGER, end_chapter INTEGER, end_verse INTEGER)");
        db.executeScript("CREATE TABLE verse_link_references(id INTEGER PRIMARY KEY, block_id INTEGER, word_id INTEGER, start_book INTEGER, start_chapter INTEGER, start_verse INTEGER, end_book INTEGER, end_chapter INTEGER, end_verse INTEGER)");

        // Fourteen indexes cover the six-column lookups on bible_locations and verse_ranges, the
        // join columns, and entity and caption searches.
        db.executeScript("CREATE INDEX bible_locations_index ON bible_locations (start_book, start_chapter, start_verse, end_book, end_chapter, end_verse)");
        db.executeScript("CREATE INDEX content_for_verse_ranges_loc_index ON content_for_verse_ranges (content_locations_id)");
        db.executeScript("CREATE INDEX content_for_verse_ranges_vr_index ON content_for_verse_ranges (verse_ranges_id)");
        db.executeScript("CREATE INDEX content_locations_index2 ON content_locations (specific_location_table)");
        db.executeScript("CREATE INDEX content_locations_index3 ON content_locations (content_class_int_identifier)");
        db.executeScript("CREATE INDEX cross_reference_bible_locations_index ON cross_reference_bible_locations (cross_reference_groups_id)");
        db.executeScript("CREATE INDEX cross_reference_groups_index ON cross_reference_groups (caption)");
        db.executeScript("CREATE INDEX entity_content_locations_index ON entity_content_locations (entity_identifier)");
        db.executeScript("CREATE INDEX end_book_index ON verse_ranges (end_book)");
        db.executeScript("CREATE INDEX end_chapter_index ON verse_ranges (end_chapter)");
        db.executeScript("CREATE INDEX end_verse_index ON verse_ranges (end_verse)");
        db.executeScript("CREATE INDEX start_book_index ON verse_ranges (start_book)");
        db.executeScript("CREATE INDEX start_chapter_index ON verse_ranges (start_chapter)");
        db.executeScript("CREATE INDEX start_verse_index ON verse_ranges (start_verse)");

        // Builds the single database_attributes row: both versions are 0, category comes from the
        // caller, and notes are empty.
        SettingsMap attrs = new SettingsMap();
        attrs.putId(0L, "database_version");
        attrs.putId((int) otDevice.getInstance().getTotalStorage(), "time_stamp");
        attrs.putId(0L, "document_version");
        attrs.putValue("title", title);
        attrs.putText("copywrite", "The QuabeVio Content Database\n Copyright \u00a9 2010 by Harbor Lantern Media, Ltd.\n All rights reserved.\n Adapted from #title.\n Harbor Lantern Media Ltd. reserves all rights for all the derivative content of the QuabeVio \u00ae Content Database \u00a9, including but not limited to all print, electronic, and audio rights.\n 'QuabeVio' is a registered trademark of Harbor Lantern Media, Ltd. Use of this trademark requires the permission of Harbor Lantern Media, Ltd.\n Library of Congress Catalog Card Number XXXXXX\n Published by Harbor Lantern Media, Ltd.\n Exampleville, XX 00000");
        attrs.putId(category, "category");
        attrs.putText("notes", "");
        db.Insert("database_attributes", attrs);

        db.endTransaction();

        // The constructor resets the cross-reference reuse state and creates an empty devotional
        // list.
        return new otPubRCContentBuilder(db);
    }
    /**
     * Call only while the database is open, since CloseDatabase sets mDb to null. Resetting the
     * reuse state here means an uncaptioned group never reuses a group recorded in an earlier
     * call. The returned flag comes from the top-level call for root only; results from the
     * recursive calls on its children are discarded.
     */
    public boolean AddContentItems(otPubDomNode root, String tempRoot, TypedMap wordLocations) {
        mDb.beginTransaction();
        mLastCrossRefGroupWithoutCaptionVerseRange = null;
        mLastCrossRefGroupWithoutCaptionLocationId = -1L;
        mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
        // The whole subtree is written inside one transaction, which ends once the walk returns.
        boolean foundContent = _addContentItems(root, tempRoot, wordLocations);
        mDb.endTransaction();

        return foundContent;
    }
    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void CloseDatabase() {
        if(mDb != null) {
            mDb.Close();
            mDb = null;
        }
    }
    /**
     * Returns null after CloseDatabase.
     */
    public PooledSqliteDatabase GetDatabase() { return mDb; }
    /**
     * The list grows across every AddContentItems call on this builder and is not cleared here.
     * Elements appear in pre-order walk order.
     */
    public IndexedSequence GetDevotionalSectionTags() { return mDevotionalSectionTags; }

    /**
     * Set by the constructor and cleared only by CloseDatabase.
     */
    private PooledSqliteDatabase mDb;
    /**
     * Each section whose data-type list includes "devotional" is added once per occurrence of that
     * value.
     */
    private ObjectList2 mDevotionalSectionTags;

    public otPubRCContentBuilder(PooledSqliteDatabase db) {
        mDb = db;
        mLastCrossRefGroupWithoutCaptionVerseRange = null;
        mLastCrossRefGroupWithoutCaptionLocationId = -1L;
        mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
        // The list is typed to hold otXmlElement items, the type of rootElem added during the
        // walk.
        mDevotionalSectionTags = new ObjectList2(otXmlElement.class);
    }
    /**
     * Recursive pre-order worker. A parent section's rows are inserted before any of its
     * children's, and the uncaptioned-group reuse depends on that order. It returns true only when
     * this node itself is a section with a data-type attribute and the loop runs at least once.
     */
    public boolean _addContentItems(otPubDomNode root, String tempRoot, TypedMap wordLocations) {
        boolean foundContent = false;
        otXmlNode rootNode = root.GetNode();
        if (rootNode instanceof otXmlElement) {
            otXmlElement rootElem = ComparableObject.asType(rootNode, otXmlElement.class);
            // Only section elements with data-type are indexed. Other elements are still descended
            // into below, but nodes that are not elements are neither processed nor descended
            // into.
            if (rootElem.IsTagNamed("section") && rootElem.GetAttr("data-type") != null) {
                String dataTypeAttr = rootElem.GetAttr("data-type");
                OtString dataTypeValue = new OtString(dataTypeAttr);
                // The physical location supplies productId, spineItemId and spineItemOffset, which
                // are stored as document_ident and the start position for book rows or the book
                // position for media rows.
                otEPubLocation rootLocation = root.GetLocation().getPhysicalLocation();

                long rgLocation = -1L;
                String rgLocationAttr = null;

                // One section may carry several types. For example, "note, map" splits into "note"
                // and " map", which is trimmed to "map". Each value gets its own pass and its own
                // rows.
                ObjectList splitDataTypeValues = dataTypeValue.splitByChar(',');

                int contentClass = -1;
                int contentTable = -1;
                boolean foundDataType = false;

                // contentClass, contentTable and rgLocationAttr are declared outside this loop.
                // Every branch below sets the first two, but the cross_ref_group branch does not
                // set rgLocationAttr, so it keeps the value from an earlier pass.
                for (int i = 0; i < splitDataTypeValues.items.size(); i++) {
                    MutableText nextValue = new MutableText(((OtString) splitDataTypeValues.getItem(i)));
                    nextValue.trimWhitespace();

                    String contentPath = null;
                    String posterPath = null;

                    // determine data type
                    if (nextValue.equalsWithCase("note", true)) {
                        // The comparisons ignore case, so "Note" and "NOTE" also match. The class
                        // number goes to content_class_int_identifier, and the table number picks
                        // the switch case below.
                        contentClass = 1;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("commentary", true)) {
                        contentClass = 2;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("cross_ref_group", true)) {
                        contentClass = 10;
                        contentTable = 3;
                    } else if (nextValue.equalsWithCase("outline", true)) {
                        contentClass = 3;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("outline-item", true)) {
                        contentClass = 4;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("map", true)) {
                        contentClass = 7;
                        contentTable = 1;
                        // Image-like types (map, chart, image, timeline) become media rows (table
                        // 2) when an image source is found, and that same path is also stored as
                        // the thumbnail. Otherwise they fall back to a book location keyed by
                        // data-rgloc.
                        contentPath = otPubBuilder.FindImageSource(rootElem);
                        if (contentPath != null) {
                            contentTable = 2;
                            posterPath = contentPath;
                        } else {
                            rgLocationAttr = rootElem.GetAttr("data-rgloc");
                        }
                    } else if (nextValue.equalsWithCase("chart", true)) {
                        contentClass = 6;
                        contentTable = 1;
                        contentPath = otPubBuilder.FindImageSource(rootElem);
                        if (contentPath != null) {
                            contentTable = 2;
                            posterPath = contentPath;
                        } else {
                            rgLocationAttr = rootElem.GetAttr("data-rgloc");
                        }
                    } else if (nextValue.equalsWithCase("image", true)) {
                        contentClass = 5;
                        contentTable = 1;
                        contentPath = otPubBuilder.FindImageSource(rootElem);
                        if (contentPath != null) {
                            contentTable = 2;
                            posterPath = contentPath;
                        } else {
                            rgLocationAttr = rootElem.GetAttr("data-rgloc");
                        }
                    } else if (nextValue.equalsWithCase("timeline", true)) {
                        contentClass = 11;
                        contentTable = 1;
                        contentPath = otPubBuilder.FindImageSource(rootElem);
                        if (contentPath != null) {
                            contentTable = 2;
                            posterPath = contentPath;
                        } else {
                            rgLocationAttr = rootElem.GetAttr("data-rgloc");
                        }
                    } else if (nextValue.equalsWithCase("article", true)) {
                        contentClass = 8;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("sermon", true)) {
                        contentClass = 16;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("intro", true)) {
                        contentClass = 108;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else if (nextValue.equalsWithCase("video", true)) {
                        contentClass = 13;
                        contentTable = 1;
                        contentPath = otPubBuilder.FindVideoSource(rootElem);
                        // For video, the preview image is looked up whether or not a video source
                        // is found. Only a found video source switches the row to a media
                        // location.
                        posterPath = otPubBuilder.FindVideoPreviewImageSource(rootElem); // could be null
                        if(contentPath != null) {
                            contentTable = 2;
                        } else {
                            rgLocationAttr = rootElem.GetAttr("data-rgloc");
                        }
                    } else if (nextValue.equalsWithCase("devotional", true)) {
                        // The element is recorded before its rows are written, so it is already in
                        // the list if a later step throws.
                        mDevotionalSectionTags.addItem(rootElem);
                        contentClass = 0;
                        contentTable = 1;
                        rgLocationAttr = rootElem.GetAttr("data-rgloc");
                    } else {
                        MutableText unknownDataType = new MutableText("Unknown data-type: ");
                        unknownDataType.appendText(nextValue);
                        unknownDataType.appendString(", ");
                        unknownDataType.appendString("section");
                        unknownDataType.appendString(" tag");
                        // An unrecognised value aborts the whole walk. It is thrown outside the
                        // related-content catch below, so it is not logged and skipped.
                        throw new otException(unknownDataType.buffer.toString()); // throw exception for bad data types
                    }

                    // The flags are reset for each data-type value. Only reuse of an existing
                    // uncaptioned cross-reference group clears them, which skips the
                    // content_locations insert and the verse-range links.
                    boolean hasBibleContent = true;
                    boolean needsRelatedContent = true;
                    // After the switch this holds the content_locations row id. Verse-range links
                    // and entity rows use it as their foreign key.
                    long crossRefGroupLocationId = -1L;
                    switch (contentTable) {
                        case 1: {// book_location
                            SettingsMap locationValues = new SettingsMap();
                            locationValues.putId(rootLocation.productId, "document_ident");
                            locationValues.putId(rootLocation.spineItemId, "start_index");
                            locationValues.putId(rootLocation.spineItemOffset, "start_offset");
                            locationValues.putId(-1L, "end_index");
                            locationValues.putId(-1L, "end_offset");

                            String captionAttr = rootElem.GetAttr("data-title");

                            locationValues.putText("caption", (new OtString(captionAttr).value));

                            String subtitleAttr = rootElem.GetAttr("data-author");

                            locationValues.putText("subtitle", (new OtString(subtitleAttr).value));

                            // The data-rgloc number becomes the explicit primary key of the
                            // book_locations row and the key for the word-location lookup. For
                            // example, data-rgloc="42" gives id 42.
                            long rgLocId = FormatUtils.parseLeadingLong((new OtString(rgLocationAttr).value));
                            locationValues.putId(rgLocId, "id");

                            // The caller must supply a word location for every data-rgloc used by
                            // a book-located section; a missing one aborts the build.
                            otEPubWordLocation wordLoc = (otEPubWordLocation) wordLocations.getValue(rgLocId);
                            if (wordLoc == null) {
                                throw new otEPubBuilderException(String.format("Found no word location for RG location ID %d", rgLocId));
                            }
                            // The word location's object id and offset are stored as block_id and
                            // word_id.
                            locationValues.putId(wordLoc.getObjectId(), "block_id");
                            locationValues.putId(wordLoc.offset, "word_id");

                            mDb.Insert("book_locations", locationValues);

                            // The id is already known, so the explicit rgloc id is used directly
                            // rather than Insert's return value.
                            rgLocation = rgLocId;
                        }
                        break;
                        case 2: {// media_location
                            SettingsMap mediaValues = new SettingsMap();
                            // contentPath is non-null here, since table 2 is chosen only after a
                            // source was found.
                            mediaValues.putText("media_url", contentPath);

                            if(posterPath != null) {
                                mediaValues.putText("thumbnail_url", posterPath);
                            }

                            String captionAttr = rootElem.GetAttr("data-title");
                            if (captionAttr == null) {
                                mediaValues.putText("caption", "");
                            } else {
                                mediaValues.putText("caption", captionAttr);
                            }

                            mediaValues.putId(rootLocation.productId, "document_ident");
                            mediaValues.putId(rootLocation.spineItemId, "book_index");
                            mediaValues.putId(rootLocation.spineItemOffset, "book_offset");

                            // Media rows also take their primary key from data-rgloc. The key must
                            // parse as a number, otherwise the build fails and the message reports
                            // the spine index.
                            String rgLocId = rootElem.GetAttr("data-rgloc");
                            LongValue resolvedId = (new OtString(rgLocId)).toLongObject();
                            if (resolvedId == null) {
                                throw new otEPubBuilderException(String.format("Unable to find location ID for media location in file at index %d", rootLocation.spineItemId));
                            }

                            mediaValues.putId(resolvedId.value, "id");

                            // The media reference is whatever Insert returns for this row.
                            rgLocation = mDb.Insert("media_locations", mediaValues);
                        }
                        break;
                        case 3: { // cross_reference_groups
                            // data-vrange takes precedence over data-verse. Either attribute must
                            // name exactly one range, and a value that parses to zero or several
                            // ranges throws. When both are absent, the range stays null and the
                            // section always gets a new group.
                            String vRangeValue = rootElem.GetAttr("data-vrange");
                            if (vRangeValue == null) {
                                vRangeValue = rootElem.GetAttr("data-verse");
                            }

                            VerseRange vRangeObject = null;
                            if (vRangeValue != null) { // only a single verse range is allowed
                                IndexedSequence vRangeList = otPubBuilder.GetVerseRanges(vRangeValue);
                                if (vRangeList.Length() == 1) {
                                    vRangeObject = (VerseRange) vRangeList.get(0L);
                                } else if (vRangeList.Length() > 1) {
                                    throw new otEPubBuilderException(String.format("Got a section cross-ref group with comma-delimited list '%s' of %d verse ranges (must be only 1)", vRangeValue, vRangeList.Length()));
                                }
                                if (vRangeObject == null) {
                                    throw new otEPubBuilderException(ShapePathAndStringHelpers.concatThreeStrings("Failed to parse verse range '", vRangeValue, "'"));
                                }
                            }

                            // A missing data-title marks the group as uncaptioned, which is the
                            // only case that can reuse or be reused.
                            String captionAttr = rootElem.GetAttr("data-title");

                            long crossRefGroupId = -1L;
                            boolean didCheckForExistingCrossRef = false;
                            // an uncaptioned group directly following another uncaptioned group
                            // with the same verse range reuses the group ID of the prior group
                            if (captionAttr == null && mLastCrossRefGroupWithoutCaptionVerseRange != null && vRangeObject != null) {
                                // compare vranges
                                VerseRange lastVerseRange = mLastCrossRefGroupWithoutCaptionVerseRange;
                                // vRangeObject is non-null here; a section with neither
                                // data-vrange nor data-verse skips this check and gets a new
                                // group.
                                VerseReference newGroupVStart = vRangeObject.start;
                                VerseReference newGroupVEnd = vRangeObject.end;
                                // Reuse needs both endpoints to match as the same verse. The group
                                // id and content_locations id then come from the recorded group.
                                // Links are still added below, but the duplicate-relation check
                                // stops repeats.
                                if (lastVerseRange.start.sameVerse(newGroupVStart) && lastVerseRange.end.sameVerse(newGroupVEnd)) {// reuse
                                    crossRefGroupId = mLastCrossRefGroupWithoutCaptionLocationId;
                                    crossRefGroupLocationId = mLastCrossRefGroupWithoutCaptionContentLocationsId;
                                    hasBibleContent = false;
                                    needsRelatedContent = false;
                                    didCheckForExistingCrossRef = true;
                                }
                            }

                            // if we didn't find an existing cross ref group ID, we get to make a new one
                            if (!didCheckForExistingCrossRef) {
                                // A new group gets its own cross_reference_groups row; a missing
                                // title is stored as an empty caption.
                                SettingsMap bibleLocationsValues = new SettingsMap();
                                if (captionAttr == null) {
                                    bibleLocationsValues.putText("caption", "");
                                } else {
                                    bibleLocationsValues.putText("caption", captionAttr);
                                }
                                crossRefGroupId = mDb.Insert("cross_reference_groups", bibleLocationsValues);
                                // A new uncaptioned group becomes the reuse candidate. Its
                                // content_locations id starts at -1 and is filled in just after
                                // the content_locations insert below. For example, group 5 with
                                // range A is recorded, its content row gets id 12, and a later
                                // uncaptioned group with range A reuses 5 and 12.
                                if (captionAttr == null) {// we have no caption, so we save this info
                                    mLastCrossRefGroupWithoutCaptionLocationId = crossRefGroupId;
                                    mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
                                    mLastCrossRefGroupWithoutCaptionVerseRange = vRangeObject;
                                } else {// reset so the prior group is not reused
                                    mLastCrossRefGroupWithoutCaptionLocationId = -1L;
                                    mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
                                    mLastCrossRefGroupWithoutCaptionVerseRange = null;
                                }

                                // The real value is set by the content_locations insert that
                                // follows, because hasBibleContent is still true on this path.
                                crossRefGroupLocationId = -1L;
                            }

                            // create db entries for each cross ref bible location
                            // and reference them to the cross ref group we made/used above
                            ObjectList links = otPubBuilder.FindLinksVerseRanges(rootElem);
                            // Each verse range linked inside the section is found or created in
                            // bible_locations by an exact six-column match, so identical ranges
                            // share one row.
                            Iterator<VerseRange> linksIter = ((ArrayList<VerseRange>) links.items).iterator();
                            while (linksIter.hasNext()) {
                                VerseRange extractedRange = linksIter.next();

                                // query arguments
                                ItemList values = new ItemList();
                                values.addId(extractedRange.start.book);
                                values.addId(extractedRange.start.chapter);
                                values.addId(extractedRange.start.verse);
                                values.addId(extractedRange.end.book);
                                values.addId(extractedRange.end.chapter);
                                values.addId(extractedRange.end.verse);

                                // find an existing range in the bible_locations table
                                long existingBibleLocationId;
                                // All six columns must be equal, so a range and a single verse
                                // inside it count as different locations.
                                String existingQuery = "SELECT id FROM bible_locations WHERE start_book = ? AND start_chapter = ? AND start_verse = ? AND end_book = ? AND end_chapter = ? AND end_verse = ?";
                                DisposableHandle2 findResult = mDb.rawQuery(existingQuery, values);
                                try {
                                    // The row id of the first match is used; with no match a new
                                    // row is inserted, and that insert's id is used.
                                    if ((findResult != null) && (((SqliteRowReader) findResult).hasRow())) {
                                        existingBibleLocationId = (((SqliteRowReader) findResult).readLong(0));
                                    } else {// make a new one
                                        SettingsMap locationValues = new SettingsMap();
                                        locationValues.putId(extractedRange.start.book, "start_book");
                                        locationValues.putId(extractedRange.start.chapter, "start_chapter");
                                        locationValues.putId(extractedRange.start.verse, "start_verse");
                                        locationValues.putId(extractedRange.end.book, "end_book");
                                        locationValues.putId(extractedRange.end.chapter, "end_chapter");
                                        locationValues.putId(extractedRange.end.verse, "end_verse");
                                        existingBibleLocationId = mDb.Insert("bible_locations", locationValues);
                                    }
                                } finally {
                                    if (findResult != null) {
                                        // The query handle is disposed on every path, including
                                        // when the insert throws.
                                        findResult.Dispose();
                                    }
                                }

                                // relate the ids together
                                String relationQuery = String.format("SELECT id FROM cross_reference_bible_locations                                                                        WHERE cross_reference_groups_id = %d AND bible_locations_id = %d",
                                        crossRefGroupId, existingBibleLocationId);
                                // The pair is checked before inserting, so relating the same link
                                // twice, including through a reused group, adds only one row.
                                DisposableHandle2 relationResult = mDb.rawQuery(relationQuery, null);
                                try {
                                    if (!((relationResult != null) && ((SqliteRowReader) relationResult).hasRow())) {
                                        SettingsMap relationValues = new SettingsMap();
                                        relationValues.putId(crossRefGroupId, "cross_reference_groups_id");
                                        relationValues.putId(existingBibleLocationId, "bible_locations_id");
                                        mDb.Insert("cross_reference_bible_locations", relationValues);
                                    }
                                } finally {
                                    if (relationResult != null) {
                                        relationResult.Dispose();
                                    }
                                }
                            }

                            // Cross-reference content points at the group id, whether it was new
                            // or reused.
                            rgLocation = crossRefGroupId;
                        }
                        break;
                        default: {
                            // Not reached for known types, since every branch above sets
                            // contentTable to 1, 2 or 3.
                            rgLocation = -1L;
                        }
                    }

                    // if we added any data to the db, put the loc id in the correct index table too
                    if (hasBibleContent) {
                        // Registers the specific row in the hub table under this section's content
                        // class and table number.
                        SettingsMap contentLocationsValues = new SettingsMap();
                        contentLocationsValues.putId(contentClass, "content_class_int_identifier");
                        contentLocationsValues.putId(rgLocation, "specific_location_id");
                        contentLocationsValues.putId(contentTable, "specific_location_table");
                        crossRefGroupLocationId = mDb.Insert("content_locations", contentLocationsValues);

                        // patch up the global var so any cross ref groups with no caption can use this ID
                        if (mLastCrossRefGroupWithoutCaptionVerseRange != null && (mLastCrossRefGroupWithoutCaptionContentLocationsId < 0L)) {
                            // This fills in the content id for a new uncaptioned group. The check
                            // uses only whether a group is recorded and its content id is still
                            // negative, so it does not test which content type inserted the row.
                            mLastCrossRefGroupWithoutCaptionContentLocationsId = crossRefGroupLocationId;
                        }
                    }

                    // Errors of type otException raised while parsing or storing related verse
                    // ranges are logged. The walk then continues with entities and the remaining
                    // sections.
                    try {
                        // check to see if we have related content
                        // if we do, then note it
                        String ranges = rootElem.GetAttr("data-vrange");
                        if (ranges == null) {
                            ranges = rootElem.GetAttr("data-verse");
                        }

                        // Unlike the cross-reference group check, any number of comma-separated
                        // ranges is accepted here, and each one is related to this section's
                        // content row.
                        if (ranges != null) {
                            // parse the input string
                            IndexedSequence splitVRanges = otPubBuilder.GetVerseRanges(ranges);
                            // For example, a value listing two ranges gives two verse_ranges
                            // lookups and, unless the group was reused, two
                            // content_for_verse_ranges rows.
                            Iterator rangeIter = splitVRanges.iterator();

                            // for each entry in the input string
                            while (rangeIter.hasNext()) {
                                long relatedBibleLocationId = -1L;
                                VerseRange bibleLocationToInsert = (VerseRange) rangeIter.next();

                                // A range the parser could not read arrives as null and raises
                                // this error.
                                if (bibleLocationToInsert == null) {
                                    MutableText verseRangeError = new MutableText("Invalid ");
                                    verseRangeError.appendString("data-vrange");
                                    verseRangeError.appendString(": \"");
                                    verseRangeError.appendString(ranges);
                                    verseRangeError.appendString("\"");
                                    throw new otEPubBuilderException(verseRangeError.buffer.toString());
                                }

                                // query arguments
                                ItemList values = new ItemList();
                                values.addId(bibleLocationToInsert.start.book);
                                values.addId(bibleLocationToInsert.start.chapter);
                                values.addId(bibleLocationToInsert.start.verse);
                                values.addId(bibleLocationToInsert.end.book);
                                values.addId(bibleLocationToInsert.end.chapter);
                                values.addId(bibleLocationToInsert.end.verse);

                                // attempt to find an existing entry
                                String existingQuery = "SELECT id FROM verse_ranges WHERE start_book = ? AND start_chapter = ? AND start_verse = ? AND end_book = ? AND end_chapter = ? AND end_verse = ?";
                                // Works the same way as the bible_locations lookup above, but for
                                // the separate verse_ranges table; -1 marks that no match was
                                // found.
                                DisposableHandle2 findResult = mDb.rawQuery(existingQuery, values);
                                try {
                                    if ((findResult != null) && (((SqliteRowReader) findResult).hasRow())) {
                                        relatedBibleLocationId = (((SqliteRowReader) findResult).readLong(0));
                                    }

                                    if (relatedBibleLocationId < 0) {
                                        // if none, insert one
                                        SettingsMap locationValues = new SettingsMap();
                                        locationValues.putId(bibleLocationToInsert.start.book, "start_book");
                                        locationValues.putId(bibleLocationToInsert.start.chapter, "start_chapter");
                                        locationValues.putId(bibleLocationToInsert.start.verse, "start_verse");
                                        locationValues.putId(bibleLocationToInsert.end.book, "end_book");
                                        locationValues.putId(bibleLocationToInsert.end.chapter, "end_chapter");
                                        locationValues.putId(bibleLocationToInsert.end.verse, "end_verse");
                                        relatedBibleLocationId = mDb.Insert("verse_ranges", locationValues);

                                    }
                                } finally {
                                    if (findResult != null) {
                                        findResult.Dispose();
                                    }
                                }

                                // a reused cross ref group is already related
                                if (needsRelatedContent) {
                                    // and relate the ids together
                                    SettingsMap relationValues = new SettingsMap();
                                    relationValues.putId(crossRefGroupLocationId, "content_locations_id");
                                    relationValues.putId(relatedBibleLocationId, "verse_ranges_id");
                                    mDb.Insert("content_for_verse_ranges", relationValues);
                                }
                            }
                        }
                    } catch (otException e) {
                        // Logging lets the rest of the section and its entities still be written.
                        otLogger.Instance().LogException("Error building related content.", e);
                    }

                    // Each comma-separated, trimmed entity id gets one row pointing at this
                    // section's content_locations id. Duplicates are not checked, so a repeated
                    // entity gives repeated rows.
                    String entityAttr = rootElem.GetAttr("data-entity");

                    if (entityAttr != null) {
                        OtString entityTxt = new OtString(entityAttr);
                        ObjectList splitEntityValues = entityTxt.splitByChar(',');
                        Iterator<OtString> entityIter = ((ArrayList<OtString>) splitEntityValues.items).iterator();
                        while (entityIter.hasNext()) {
                            MutableText nextEntity = new MutableText(entityIter.next());
                            nextEntity.trimWhitespace();

                            SettingsMap contentEntityValues = new SettingsMap();
                            contentEntityValues.putText("entity_identifier", nextEntity.buffer.toString());
                            // On a reused group this is the recorded group's content id. It can
                            // still be -1 when the recorded group never got a content row.
                            contentEntityValues.putId(crossRefGroupLocationId, "content_locations_id");
                            mDb.Insert("entity_content_locations", contentEntityValues);
                        }
                    }

                    // Set only after the pass finishes without throwing, so the flag means at
                    // least one data-type value was processed.
                    foundDataType = true;
                }

                // The value comes from this node's loop only; the children's return values are
                // dropped.
                foundContent = foundDataType;
            }

            // recursion to process the child nodes
            ObjectList children = root.GetChildren();
            // A null child list is treated as having no children.
            int numChildren = (children != null) ? children.items.size() : 0;
            for (int i = 0; i < numChildren; i++) {
                otPubDomNode child = (otPubDomNode) children.getItem(i);
                // Children share this call's transaction and its reuse state, so a child
                // uncaptioned group can reuse one recorded by its parent or an earlier sibling.
                _addContentItems(child, tempRoot, wordLocations);
            }
        }
        // Stays false for nodes that are not sections with a data-type.
        return foundContent;
    }
    /**
     * The verse range of the most recent new uncaptioned cross-reference group. It is null when
     * there is none, when that group had no range, or after a captioned group resets it.
     */
    private VerseRange mLastCrossRefGroupWithoutCaptionVerseRange;
    /**
     * The cross_reference_groups id a matching uncaptioned group reuses; -1 when there is none.
     */
    private long mLastCrossRefGroupWithoutCaptionLocationId;
    /**
     * The content_locations id of the recorded group, filled in after its hub row is inserted; -1
     * until then.
     */
    private long mLastCrossRefGroupWithoutCaptionContentLocationsId;
}
