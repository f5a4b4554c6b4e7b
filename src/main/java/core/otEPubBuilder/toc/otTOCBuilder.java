/*
 * Builds a SQLite table-of-contents index for an EPUB book and fills in each entry's position,
 * child count, word count and page-number rows. BuildTOCFromEPub is the entry point: it creates
 * toc_index inside one transaction on TOCDb and parses the Nav document, or failing that the NCX
 * document, into a TableOfContentsNode tree. It then passes that tree to
 * AddTocLocationsFromControllerToIndex, SetTOCChildrenCounts, ComputeTOCLengths and AddPageNumbers
 * in that order, because each later step reads rows the earlier ones wrote. Positions come from
 * two other databases: AnchorDb maps anchors to block and word ids, and BlockIndexDb holds blocks
 * with packed file locations and per-block word counts. The method ends by checking the top-level
 * word counts against the block totals, then ends the transaction and closes TOCDb.
 */
package core.otEPubBuilder.toc;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import java.util.Iterator;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

import unnamed.MediaDescriptor;
import unnamed.ReferenceItem;
import unnamed.NavParser;
import unnamed.DisposableHandle2;
import unnamed.TypedMap;
import unnamed.IndexedSequence;
import unnamed.SeekableFile;
import unnamed.ItemList;
import unnamed.StringKeyValue;
import unnamed.SettingsMap;
import unnamed.PooledSqliteDatabase;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.SqliteDataContext;
import unnamed.BlockRepository;
import unnamed.DocumentItemLink;
import unnamed.TreeNode;
import unnamed.ObjectArray;
import unnamed.ComparableObject;
import unnamed.ObjectList2;
import unnamed.TableOfContentsNode;
import unnamed.SqliteRowReader;
import unnamed.Publication;
import unnamed.OtString;
import unnamed.StringUtil;

public class otTOCBuilder {

    /**
     * Returns the number of words from the given toc_index entry up to, but not including, the
     * first word of the next entry in reading order, or -1 when the entry is not found or no count
     * could be read. When no later entry exists, the count runs to the end of the main spine.
     * SneakyThrows lets checked exceptions from the database work pass out without being declared.
     */
    @SneakyThrows
    @SuppressWarnings("unused")
    public static long _getWordCountToNextEntry(long uiTOCID, PooledSqliteDatabase TOCDb, Book oBook, PooledSqliteDatabase BlockIndexDb)
    {
        // Range sums for the normal case go through this separate context on the block index file;
        // the end-of-spine fallback below queries BlockIndexDb directly. The context is closed
        // just before returning.
        SqliteDataContext dbBks = new SqliteDataContext(BlockIndexDb.file);
        dbBks.Open(1);
        long wordCount = -1;

        // The entry's own position is loaded first, and parent_id is read too, so that the next
        // query can recognise siblings at the same spot.
        OtString query = OtString.format("SELECT id, parent_id, block_id, word_id FROM toc_index WHERE id = %1$d", uiTOCID);

        // load this entry's location
        DisposableHandle2 hnd = TOCDb.rawQuery(query.value, null);
        // load values
        if (hnd != null)
            try {
                SqliteRowReader reader;
                if( (reader = ((SqliteRowReader) hnd)).hasValidRow() )
                {
                    long loaded_uiTOCID = reader.readLong(0);
                    long parent_id = reader.readLong(1);
                    long block_id = reader.readLong(2);
                    long word_id = reader.readLong(3);
                    // Start of the counted range; its object id serves as the block rowid and its
                    // offset as the word within that block in the end-of-spine SQL below.
                    otEPubWordLocation occurrencePos = otEPubWordLocation.create(oBook.GetProductId(), block_id, word_id);


                    // find next entry
                    query = OtString.format("SELECT block_id, word_id FROM toc_index                                                     WHERE (block_id = %d AND word_id = %d AND parent_id = %d AND id > %d)                                                    OR (block_id = %d AND word_id = %d AND parent_id = %d AND id > %d)                                                    OR (block_id = %d AND word_id > %d)                                                    OR block_id > %d                                                     ORDER BY block_id ASC, word_id ASC, id ASC LIMIT 1", block_id, word_id, loaded_uiTOCID, loaded_uiTOCID, block_id, word_id, parent_id, loaded_uiTOCID, block_id, word_id, block_id);
                    // The query above takes the first row, ordered by block, word and id, that is
                    // either at the same block and word with a higher id whose parent is this
                    // entry or this entry's parent, or later in the same block, or in any later
                    // block. Example: entry 10 at block 4 word 12, with the next entry at block 4
                    // word 80 and nothing between them, ends the range at block 4 word 80.
                    DisposableHandle2 nextHnd = TOCDb.rawQuery(query.value, null);
                    // load values
                    try {
                        if (nextHnd != null && (reader = (SqliteRowReader) nextHnd).hasValidRow()) {
                            block_id = reader.readLong(0);
                            word_id = reader.readLong(1);
                            otEPubWordLocation oTocLocBegin = occurrencePos;
                            otEPubWordLocation oTocLocEnd = otEPubWordLocation.create(oBook.GetProductId(), block_id, word_id);
                            // sumWordCounts receives the block_index table, its num_words_in_block
                            // column and both locations; the end location is the next entry's
                            // first word, so a returned sum of 69 stores 68.
                            long wordsBetweenTOCEntries = BlockRepository.sumWordCounts(dbBks, "block_index", "num_words_in_block", oTocLocBegin, oTocLocEnd);
                            // Subtract 1 so that the first word of the next TOC section is not counted
                            wordCount = wordsBetweenTOCEntries -1;
                        } else {
                            // count all words from this entry to the end of the main spine
                            String mergedSQL = String.format("select sum(case rowid when %1$d then %2$s - %3$d else %2$s end)                                                 from %4$s where rowid >= %1$d and %5$s = 'main'", Long.valueOf(occurrencePos.getObjectId()), "num_words_in_block", Long.valueOf(occurrencePos.offset), "block_index", "spine_id");
                            // The SQL above sums num_words_in_block over main-spine blocks from
                            // the entry's block onward, and subtracts the entry's word offset from
                            // its own block only. Example: block 7 holds 100 words and the entry
                            // starts at word 30, while blocks 8 and 9 hold 50 and 20, which gives
                            // 70 + 50 + 20 = 140.
                            DisposableHandle2 handleWordCounts = BlockIndexDb.rawQuery(mergedSQL, null);
                            // load values
                            if (handleWordCounts != null) {
                                try {
                                    SqliteRowReader wordReader;
                                    if ((wordReader = (SqliteRowReader) handleWordCounts).hasRow()) {
                                        wordCount = wordReader.readLong(0);
                                    }
                                } finally {
                                    handleWordCounts.Dispose();

                                }
                            }
                        }

                    } finally {
                        if (nextHnd != null)
                            nextHnd.Dispose();

                    }
                }
            } finally {
                // The whole try sits under the null check on hnd, so Dispose is only reached for a
                // real handle.
                hnd.Dispose();

            }

        dbBks.Close();
        return wordCount;
    }

    /**
     * Returns true when toc_index ends up with at least one row. Callers must not use TOCDb
     * afterwards, because this method ends the transaction it began and closes the database. A TOC
     * anchor that is missing from anchor_index makes AddTocLocationsFromControllerToIndex throw
     * out of this method.
     */
    public static boolean BuildTOCFromEPub(Book oBook, PooledSqliteDatabase TOCDb, PooledSqliteDatabase AnchorDb, PooledSqliteDatabase BlockIndexDb)
    {
        TOCDb.notificationsEnabled = false;
        // Table creation, every insert and the later updates all run inside this one transaction,
        // which is ended just before TOCDb is closed.
        TOCDb.beginTransaction();

        // block_id and word_id give each entry's start. word_count stays NULL until
        // ComputeTOCLengths fills it, and num_children stays NULL until SetTOCChildrenCounts does,
        // because ComputeTOCLengths selects pending rows by a NULL word_count.
        TOCDb.executeScript("CREATE TABLE toc_index(" + "id INTEGER PRIMARY KEY, " + "parent_id INTEGER, " + "title VARCHAR, " + "file_index INTEGER, " + "file_offset INTEGER, " + "num_children INTEGER, " + "anchor TEXT, " + "block_id INTEGER, " + "word_id INTEGER, " + "word_count INTEGER" + ")");

        // Index on parent_id for the child lookups below
        TOCDb.executeScript("CREATE INDEX parent_index ON toc_index (parent_id)");

        // Try the Nav document first, then fall back to the NCX document.
        // Check if this is a Nav document by checking the properties set on the manifest node.
        Publication oContent = oBook.getContent();
        ComparableObject owner = oContent.owner;
        NavParser oNavParser = null;
        TableOfContentsNode oNCXControl = null;
        // Manifest items are scanned in the order keys() gives, and only the first item supporting
        // "nav" that yields a toc list is used. Failing to open or parse such an item, or finding
        // no root or toc nav in it, breaks out of the scan, whereas a toc nav without an ol list
        // moves on to the next item.
        TypedMap blahMap = oContent.getItems();
        for(Object k : blahMap.keys().items)
        {
            MediaDescriptor item = (MediaDescriptor) blahMap.getValue((String)k);
            if( item.supports("nav") ) {
                String potentiallyWindowsPath = item.getLabel();
                // directory of the document, used to resolve relative hrefs
                OtString tmp = new OtString(potentiallyWindowsPath);
                String directoryName = null;
                // Directory prefix for relative hrefs: "OEBPS/nav.xhtml" gives "OEBPS", while
                // "nav.xhtml" or "/nav.xhtml" (slash at index 0) gives null, and hrefs then stay
                // unprefixed.
                int directoryIndex = tmp.value.lastIndexOf('/');
                if( directoryIndex > 0 )
                    directoryName = tmp.substring(0, directoryIndex).value;
                // Parse the Nav document
                SeekableFile streamXml = oBook.openComponentFile(item);
                otDomTree oTree = null;
                // A stream that cannot be opened ends the manifest scan with oNavParser still
                // null, so the NCX fallback runs.
                if(streamXml == null)
                {
                    if(streamXml != null)
                        streamXml.Dispose();
                    break;
                }
                // The stream is disposed whether or not parsing throws, and oTree is only used
                // after a successful parse.
                try {
                    oTree = otDomParser.CreateDOMFromStream(streamXml);
                } finally {
                    streamXml.Dispose();
                }
                otXmlElement oRootNode = oTree.GetRootElement();
                if( oRootNode == null )
                    break;

                otXmlElement nav = NavParser.findTocNav(oRootNode);
                if (nav == null) {
                    break;
                }

                // The toc list is the first ol child element of the toc nav; non-element children
                // are skipped, and the loop stops as soon as one is found.
                IndexedSequence navChildren = nav.GetChildren();
                otXmlElement ol = null;
                for( int i = 0 ; ol == null && i < navChildren.Length(); i++ )
                {
                    otXmlElement element = ComparableObject.asType(navChildren.get(i), otXmlElement.class);
                    if( element == null )
                        continue;
                    if( element.GetName() == "ol" || StringUtils.equalsIgnoreCase(element.GetName(), "ol") )
                        ol = element;
                }

                // pageLabels stays null until the first usable label, so a page-list nav with no
                // numeric or roman labels behaves like having no page list at all.
                ObjectList2 pageLabels = null; // default if there is no list
                otXmlElement olNav = NavParser.findPageListNav(oRootNode);
                if( olNav != null )
                {
                    oBook.GetProductId();
                    // Walks nav > ol > li > a. oElement is reassigned at each level, and each loop
                    // works only with the element it has just assigned.
                    IndexedSequence iteraArr = olNav.GetChildren(); // nav:ol
                    for( Object n : iteraArr ) // each <ol> element contains <li> element
                    {
                        otXmlElement oElement = ComparableObject.asType((otXmlNode) n, otXmlElement.class); // <ol> element
                        if( oElement == null )
                            continue;
                        // check name
                        if( ! oElement.IsTagNamed("ol") )
                            continue;
                        for( Object n1 : oElement.GetChildren() ) // each <li> contains an <a href> element
                        {
                            oElement = ComparableObject.asType((otXmlNode) n1, otXmlElement.class); // <li> element
                            if( oElement == null )
                                continue;
                            if( ! oElement.IsTagNamed("li") )
                                continue;
                            for( Object n2 : oElement.GetChildren() ) // find <a href>
                            {
                                oElement = ComparableObject.asType((otXmlNode) n2, otXmlElement.class); // <a element>
                                if( oElement == null )
                                    continue;
                                // check name
                                if( ! oElement.IsTagNamed("a") )
                                    continue;
                                // get href attribute text value
                                OtString hrefPath = new OtString( oElement.GetAttr("href") );

                                // get text data for a href element      (<a href="xxx.xhtml"> <TextNode> </a>)
                                OtString value = null;
                                // Only the first direct text child of the a element becomes the
                                // label; an a element with no direct text child leaves value null
                                // and is skipped.
                                for( Object n3 : oElement.GetChildren() )
                                {
                                    otXmlTextNode inode = ComparableObject.asType((otXmlNode) n3, otXmlTextNode.class);
                                    if( inode == null )
                                        continue;
                                    value = new OtString(inode.GetText());
                                    break;
                                }


                                // Entries without an href or label are dropped, and kept hrefs are
                                // prefixed with the Nav document's directory, so "page5.xhtml#p5"
                                // becomes "OEBPS/page5.xhtml#p5".
                                if( hrefPath.value.length() == 0 || value == null || value.value.length() == 0 )
                                    continue;
                                if( directoryName != null )
                                    hrefPath = OtString.format("%1$s/%2$s", directoryName, hrefPath.value);
                                // Only numeric or roman-numeral labels become href-to-label pairs;
                                // a label such as "Cover" is ignored.
                                if( StringUtil.isNumeric(value) || value.isRomanNumeral() ) {
                                    if(pageLabels == null)
                                        pageLabels = new ObjectList2(StringKeyValue.class);
                                    pageLabels.addItem(new StringKeyValue(hrefPath.value, value.value));
                                }
                            }
                        }

                    }
                }

                // no TOC list in this Nav document, try the next one
                if( ol == null )
                    continue;

                // The parser wraps the entries parsed from the toc ol, using the product id and
                // directory, together with the page labels. The break stops the scan, so later nav
                // items are never looked at.
                oNavParser = new NavParser(NavParser.parsePageList(ol, ((BookMetadata) owner).GetProductId(), directoryName), oBook, pageLabels);
                break;
            }
        }

        // The NCX fallback runs only when no Nav document produced a parser, and it reads the
        // manifest item named by the metadata's toc item id.
        if( oNavParser == null ) {
            // Fall back to the NCX document
            oContent = oBook.getContent();
            owner = oContent.owner;
            String strTocID = ((BookMetadata) owner).getTocItemId();
            if (strTocID != null) { // If NULL here then the book did not specify a NCX document
                MediaDescriptor manifestItem = oContent.getItem(strTocID);
                if (manifestItem != null) {
                    String potentiallyWindowsPath = manifestItem.getLabel();
                    // directory of the document, used to resolve relative hrefs
                    OtString tmp = new OtString(potentiallyWindowsPath);
                    String directoryName = null;
                    int directoryIndex = tmp.value.lastIndexOf('/');
                    if (directoryIndex > 0)
                        directoryName = tmp.substring(0, directoryIndex).value;
                    // Parse the NCX document
                    SeekableFile streamXml = oBook.openComponentFile(manifestItem);
                    otDomTree oTree = null;
                    // With no stream, oNCXControl stays null and no TOC rows are written.
                    if (streamXml == null) {
                        if (streamXml != null)
                            streamXml.Dispose();
                    } else {
                        try {
                            oTree = otDomParser.CreateDOMFromStream(streamXml);
                        } finally {
                            streamXml.Dispose();

                        }
                        // Traverse NCX tree
                        otXmlElement oRootNode = oTree.GetRootElement();
                        if (oRootNode != null) {
                            otXmlElement pNavMap = TableOfContentsNode.findNavMap(oRootNode);
                            if (pNavMap != null) {
                                long productID = ((BookMetadata) owner).GetProductId();
                                // Each direct navPoint child of the navMap is parsed into a
                                // ReferenceItem with the product id and directory. If the navMap
                                // has no children list, navPointNodes stays null.
                                IndexedSequence children = pNavMap.GetChildren(); // nav map
                                ObjectArray navPointNodes = null;
                                if (children != null) {
                                    ObjectList2 pNavPointNodes = new ObjectList2(ReferenceItem.class);
                                    for (int i = 0; i < children.Length(); i++) {
                                        otXmlElement pNavPoint = ComparableObject.asType(children.get(i), otXmlElement.class);
                                        if (pNavPoint == null)
                                            continue;
                                        // Tag names are compared ignoring case, so "navPoint"
                                        // matches "navpoint".
                                        if (pNavPoint.GetName() == "navpoint" || StringUtils.equalsIgnoreCase(pNavPoint.GetName(), "navpoint")) {
                                            ReferenceItem navPoint = TableOfContentsNode.parseNavPoint(pNavPoint, productID, directoryName);
                                            pNavPointNodes.addItem(navPoint);
                                        }
                                    }

                                    navPointNodes = pNavPointNodes.toTypedList();
                                }
                                // Create the NCXControl object based on the root of the TOC data
                                ObjectList2 pageLabels = null; // default if there is no list
                                otXmlElement olPageList = TableOfContentsNode.findPageList(oRootNode);
                                if( olPageList != null ) {
                                    oBook.GetProductId();
                                    IndexedSequence array = olPageList.GetChildren(); // pageList
                                    // Unlike the Nav branch, an NCX pageList with any children
                                    // creates the list at once, so the list may remain empty.
                                    if( array.Length() > 0 ) {
                                        pageLabels = new ObjectList2(StringKeyValue.class);
                                        for( Object n : array ) // each <pageTarget> element
                                        {
                                            otXmlElement oElement = ComparableObject.asType((otXmlNode) n, otXmlElement.class); // <pageTarget> element
                                            if( oElement == null )
                                                continue;
                                            // check name
                                            if( ! oElement.IsTagNamed("pageTarget") )
                                                continue;
                                            // <pageTarget value="1" type="normal" playOrder="1">
                                            String value = oElement.GetAttr("value");
                                            String type = oElement.GetAttr("type");
                                            // Only pageTarget elements of type "normal" are used,
                                            // and their value attribute is kept as the fallback
                                            // label.
                                            if( type != null && (type == "normal"
                                                    || StringUtils.equals(type, "normal" )) ) {
                                                // find <navLabel> and content
                                                OtString pageLabel = null;
                                                OtString hrefPath = null;
                                                for( Object n1 : oElement.GetChildren() ) // children of <pageTarget>
                                                {   // <navLabel> <content src="chapter.xml#page-4"/>
                                                    oElement = ComparableObject.asType((otXmlNode) n1, otXmlElement.class);
                                                    if( oElement == null )
                                                        continue;
                                                    if( oElement.IsTagNamed("navLabel") ) {// <navLabel>
                                                        IndexedSequence labelChildren = oElement.GetChildren();
                                                        // Only the first text element inside navLabel is
                                                        // searched, and within it the last text node wins,
                                                        // because each one overwrites pageLabel.
                                                        for( int i = 0 ; pageLabel == null && i < labelChildren.Length() ; i++ ) {
                                                            otXmlElement ofind = ComparableObject.asType(labelChildren.get(i), otXmlElement.class);
                                                            if( ofind == null || ! ofind.IsTagNamed("text") )
                                                                continue;
                                                            // <text> element
                                                            for( Object n3 : ofind.GetChildren() )
                                                            {
                                                                otXmlTextNode ttext = ComparableObject.asType((otXmlNode) n3, otXmlTextNode.class);
                                                                if( ttext == null )
                                                                    continue;
                                                                pageLabel = new OtString(ttext.GetText());
                                                            }
                                                        }
                                                        // After a navLabel has been handled, the loop moves
                                                        // to the next child without testing this one as
                                                        // content.
                                                        continue;
                                                    }
                                                    if( oElement.IsTagNamed("content") ) { // <content>
                                                        hrefPath = new OtString( oElement.GetAttr("src") );
                                                    }
                                                }
                                                // A label that is missing, empty, or neither numeric
                                                // nor roman is replaced by the value attribute; for
                                                // example, navLabel "Page four" with value="4"
                                                // stores "4". The pair is stored only if the final
                                                // label passes the same test and src is non-empty.
                                                if( pageLabel == null || pageLabel.value.length() == 0
                                                        || (! StringUtil.isNumeric(pageLabel) && ! pageLabel.isRomanNumeral()) )
                                                    pageLabel = new OtString(value);
                                                if( hrefPath != null && hrefPath.value.length() > 0 )
                                                    if( pageLabel != null && pageLabel.value.length() > 0
                                                            && (StringUtil.isNumeric(pageLabel) || pageLabel.isRomanNumeral()) )
                                                        pageLabels.addItem(new StringKeyValue(hrefPath.value, pageLabel.value));
                                            }
                                        }
                                    }

                                    if( pageLabels != null )
                                        pageLabels.Length();
                                }
                                // The controller is built whenever a navMap was found, even when
                                // navPointNodes is null.
                                oNCXControl = new TableOfContentsNode(navPointNodes, oBook, pageLabels);
                            }
                        }
                    }
                }
            }
        }

        // NavParser is assignable to TableOfContentsNode, so either source feeds the same steps
        // below, and the Nav result is preferred.
        TableOfContentsNode oNCXControlUsedForTOC = oNavParser != null ? oNavParser : oNCXControl;

        if( oNCXControlUsedForTOC != null ) {
            // Passing -1 as the parent makes the first level store a NULL parent_id, which the
            // top-level queries below select with "parent_id is null".
            AddTocLocationsFromControllerToIndex(oBook, oNCXControlUsedForTOC, -1, TOCDb,  AnchorDb, BlockIndexDb);

            // calc num_children in a separate loop through the TOC once it's built
            SetTOCChildrenCounts(TOCDb);
            // compute TOC entry lengths after all TOC entries are loaded from book
            ComputeTOCLengths(TOCDb, oBook, BlockIndexDb);

            AddPageNumbers(oNCXControlUsedForTOC,oBook, TOCDb, AnchorDb, BlockIndexDb);
        }

        boolean bSuccess = false;


        // Counts top-level entries and sums their word counts; totalWords stays -1 when there are
        // no top-level entries.
        OtString query = OtString.format("SELECT COUNT(*), SUM(word_count) FROM toc_index WHERE parent_id is null");
        DisposableHandle2 hnd = TOCDb.rawQuery(query.value, null);
        // load values
        long totalWords = -1;
        long countTOC = 0;
        if (hnd != null)
            try {
                SqliteRowReader reader;
                if( (reader = ((SqliteRowReader) hnd)).hasRow() )
                {
                    countTOC = reader.readLong(0);
                    if(countTOC > 0)
                        totalWords = reader.readLong(1);
                }
            } finally {
                hnd.Dispose();

            }

        long minBlockID = 0, minWordID = 0;
        long totalBlkWords = -1;

        // Takes the top-level entry with the lowest block id, ordering by block only. Its word id
        // is then subtracted from the block total, so both totals start counting at the same word.
        query = OtString.format("SELECT block_id, word_id FROM toc_index WHERE parent_id is null ORDER BY block_id ASC LIMIT 1");
        hnd = TOCDb.rawQuery(query.value, null);
        // load values
        if (hnd != null)
            try {
                SqliteRowReader reader;
                if( (reader = ((SqliteRowReader) hnd)).hasRow() )
                {
                    minBlockID = reader.readLong(0);
                    minWordID = reader.readLong(1);
                }


                // Sums main-spine blocks from that block onward. Example: the first top-level
                // entry is at block 2 word 10 and those blocks hold 5000 words, so totalBlkWords
                // is 4990.
                OtString sumQuery = OtString.format("SELECT SUM(num_words_in_block) FROM block_index WHERE spine_id = 'main' AND id >= %d", minBlockID);
                DisposableHandle2 sumHnd = BlockIndexDb.rawQuery(sumQuery.value, null);
                // load value
                if (sumHnd != null)
                    try {
                        SqliteRowReader wordReader;
                        if( (wordReader = ((SqliteRowReader) sumHnd)).hasRow() )
                        {
                            totalBlkWords = wordReader.readLong(0) - minWordID;
                        }
                    } finally {
                        sumHnd.Dispose();
                    }


            } finally {
                hnd.Dispose();

            }

        // If either total is missing, or the top-level sum differs from the block total (for
        // example 4985 against 4990), every word_count is set to 0 instead of keeping the
        // mismatched counts.
        if(totalBlkWords == -1 || totalWords == -1 || totalBlkWords != totalWords)
        {
            TOCDb.executeStatement("UPDATE toc_index SET word_count = 0", null);
        }

        // Success depends only on toc_index having rows, not on whether the word counts were kept.
        hnd = TOCDb.rawQuery("select count(*) from toc_index", null);
        // load values
        if (hnd != null)
            try {
                SqliteRowReader reader;
                if( (reader = ((SqliteRowReader) hnd)).hasRow() )
                {
                    long rowCount = reader.readLong(0);
                    if (rowCount > 0)
                        bSuccess = true;
                }
            } finally {
                hnd.Dispose();
            }

        TOCDb.endTransaction();

        TOCDb.Close();

        return bSuccess;
    }

    /**
     * Inserts one toc_index row per item, depth first: each row's generated id becomes the parent
     * id in the recursive call for its children, so a parent row is always inserted before its
     * children. A parent id of 0 or less stores NULL. Anchored items take file offset, block and
     * word from anchor_index, while unanchored items start at the first block of their spine file
     * with word 0.
     */
    public static void AddTocLocationsFromControllerToIndex(Book oBook, DocumentItemLink oTocController, long iParentTocItemID, PooledSqliteDatabase TocIndexDb, PooledSqliteDatabase AnchorDb, PooledSqliteDatabase BlockIndexDb)
    {
        long TOCID = 0;

        ObjectArray items = oTocController.items;
        if (items == null)
            return;
        int count = items.length;
        if (count == 0) return;

        Publication oContent = oBook.getContent();

        for (long i = 0; i < count; ++i) {
            DocumentItemLink oChildTocController = (DocumentItemLink)items.elements[(int) i];

            // parent_id is set to NULL explicitly for top-level items, so the "parent_id is null"
            // queries can find them.
            SettingsMap vals = new SettingsMap();
            if (iParentTocItemID > 0) vals.putId(iParentTocItemID, "parent_id");
            else vals.putNull("parent_id");

            String xxx = oChildTocController.itemTitle;
            vals.putText("title", xxx);

            String fullNCXPath = oChildTocController.itemPath;
            String fullPath = oContent.resolveHref(fullNCXPath);
            TreeNode oSpineItem = oContent.getSpineContent(fullPath);
            // The spine item's getLength value is used as the file index, both for the file_index
            // column and for the anchor and block lookups.
            long fileIndex = oSpineItem.getLength();
            vals.putId(fileIndex, "file_index");
            OtString path = new OtString(fullNCXPath);

            // A '#' splits the path into file and anchor; for example, "ch1.xhtml#sec2" looks up
            // anchor "sec2".
            int loc = path.indexOfChar('#', 0);
            long file_offset = 0;
            long block_id = 0;
            long word_id = 0;

            if (loc >= 0) { // TOC entry points to an anchor, get its value from the Anchor DB
                OtString anchorID;
                anchorID = path.substring(loc + 1, path.value.length()); // + 1 to advance past the '#' char

                // Parameters are bound in the order of the placeholders: file index first, then
                // anchor id.
                ItemList params = ItemList.fromId(oSpineItem.getLength());
                params.addString(anchorID.value);
                DisposableHandle2 hnd = AnchorDb.rawQuery("SELECT file_offset, block_id, word_id FROM anchor_index WHERE file_index=? AND anchor_id=?", params);
                try {
                    SqliteRowReader reader;
                    // An entry whose anchor is not indexed stops the whole build with an exception
                    // instead of inserting a row without a position.
                    if (hnd == null || !(reader = ((SqliteRowReader) hnd)).hasRow()) {
                        throw new otEPubBuilderException(
                                "TOC builder: failed to find anchor '" + anchorID.value + "' referenced by TOC item '" + xxx + "' in anchor index");
                    }

                    file_offset = reader.readLong(0);
                    block_id = reader.readLong(1);
                    word_id = reader.readLong(2);
                    vals.putId(file_offset, "file_offset");
                    vals.putId(block_id, "block_id");
                    vals.putId(word_id, "word_id");
                    vals.putText("anchor", anchorID.value);
                } finally {
                    if (hnd != null)
                        hnd.Dispose();
                }

            } else { // TOC entry points to a spine item as a whole, get its start offset from BlockIndexDb
                // Takes the block with the lowest packed file location inside this file's range,
                // which is the first block of the spine item. If the file has no blocks, block_id,
                // file_offset and word_id are left unset in the row.
                String blkSql = String.format("SELECT id, file_io_location FROM block_index WHERE %1$s                                                 ORDER BY file_io_location LIMIT 1", BlockIndexPredicateForFileIndex(fileIndex));
                DisposableHandle2 blkHnd = BlockIndexDb.rawQuery(blkSql, null);
                if (blkHnd != null)
                    try {
                        SqliteRowReader reader;
                        if( (reader = (SqliteRowReader) blkHnd).hasRow() )
                        {
                            block_id = reader.readLong(0);
                            vals.putId(block_id, "block_id");
                            long file_io_location = reader.readLong(1);
                            // The packed location keeps the file index in bits 32 to 62 and the
                            // offset in the low bits; only the resulting spineItemOffset is stored
                            // as file_offset.
                            otEPubLocation oTagLoc = new otEPubLocation
                                    (0L, (file_io_location & 0x7FFFFFFF00000000L) >> 32 & 0x7fffffffL,
                                            file_io_location & 0xfffffffL);
                            file_offset = oTagLoc.spineItemOffset;
                            vals.putId(file_offset, "file_offset");
                            word_id = 0;
                            vals.putId(word_id, "word_id");
                        }
                    } finally {
                        blkHnd.Dispose();
                    }

            }

            // Insert returns the new row id, which is passed as the parent id when the children
            // are inserted next.
            TOCID = TocIndexDb.Insert("toc_index", vals);

            AddTocLocationsFromControllerToIndex(oBook, oChildTocController, TOCID, TocIndexDb, AnchorDb, BlockIndexDb);
        }

    }

    /**
     * Writes num_children for every toc_index row as the number of rows that name it as parent, so
     * leaves get 0. The per-row counts and updates run inside a transaction of their own.
     */
    public static void SetTOCChildrenCounts(PooledSqliteDatabase TOCDb)
    {
        OtString query;
        query = new OtString("SELECT id FROM toc_index");// get IDs
        TOCDb.beginTransaction();
        DisposableHandle2 hnd = TOCDb.rawQuery(query.value, null);
        // load values
        if (hnd != null)
            try {
                SqliteRowReader reader;
                // Each pass reads one id after hasRow() returns true and updates that row while
                // the outer cursor is still open.
                while( (reader = ((SqliteRowReader) hnd)).hasRow() )
                {
                    long parentID = reader.readLong(0);

                    query = OtString.format("SELECT COUNT(id) FROM toc_index WHERE parent_id = %1$d", parentID);
                    DisposableHandle2 childHnd = TOCDb.rawQuery(query.value, null);
                    // Track how many children are in each TOC item
                    // load values
                    if (childHnd != null)
                        try {
                            SqliteRowReader childReader;
                            if( (childReader = ((SqliteRowReader) childHnd)).hasRow() )
                            {
                                long count = childReader.readLong(0);
                                query = OtString.format("UPDATE toc_index SET num_children = %1$d WHERE id = %2$d", count, parentID);
                                TOCDb.executeStatement(query.value, null);
                            }
                        } finally {
                            childHnd.Dispose();
                        }


                }
            } finally {
                hnd.Dispose();
            }
        TOCDb.endTransaction();
    }

    /**
     * Fills word_count from the bottom up. First every leaf gets its distance to the next entry;
     * then parents are filled in passes, each pass taking entries whose children all have counts.
     * A parent's count is its own distance to its next entry, normally its first child, plus its
     * children's counts. Example: a chapter whose heading runs 20 words before two sections of 300
     * and 500 words gets 20 + 800 = 820.
     */
    public static void ComputeTOCLengths(PooledSqliteDatabase TOCDb, Book oBook, PooledSqliteDatabase BlockIndexDb)
    {
        OtString query;
        // Set word count on all leaf node entries first
        DisposableHandle2 hnd = TOCDb.rawQuery("SELECT id FROM toc_index t1 WHERE NOT EXISTS (SELECT id FROM toc_index WHERE parent_id = t1.id)", null);
        // load values
        if (hnd != null)
            try {
                SqliteRowReader reader;
                while( (reader = ((SqliteRowReader) hnd)).hasRow() )
                {
                    long toc_id = reader.readLong(0);
                    Object[] params = new Object[2];
                    params[0] = _getWordCountToNextEntry(toc_id, TOCDb, oBook, BlockIndexDb);
                    params[1] = toc_id;
                    // A leaf whose span cannot be found stores -1, the value returned by
                    // _getWordCountToNextEntry.
                    query = OtString.formatNamed("UPDATE toc_index SET word_count = %1$lli WHERE id = %2$lli", params);
                    TOCDb.executeStatement(query.value, null);
                }
            } finally {
                hnd.Dispose();
            }

        // Now update parent entries whose children all have word counts, re-running the query until none are left
        query = new OtString("SELECT id FROM toc_index t1 WHERE word_count IS NULL                                                         AND NOT EXISTS (SELECT * FROM toc_index WHERE parent_id = t1.id AND word_count IS NULL)");// get IDs
        // The query selects rows whose word_count is still NULL and whose children all have
        // counts. It is re-run after each pass, so a tree whose leaves all sit at the third level
        // takes two parent passes, and the method returns once a pass finds no rows.
        DisposableHandle2 pendingHnd = TOCDb.rawQuery(query.value, null);
        // load values
        while (true) {
            SqliteRowReader reader = (SqliteRowReader) pendingHnd;
            if( !reader.hasRow() ) {
                reader.Dispose();
                return;
            }
            do {
                long toc_id = reader.readLong(0);
                long wordCount = _getWordCountToNextEntry(toc_id, TOCDb, oBook, BlockIndexDb);
                OtString childCountQuery = OtString.format("SELECT SUM(word_count) FROM toc_index WHERE parent_id = %1$d", toc_id);
                // After computing our own word count, add the sum of all child counts
                DisposableHandle2 childHnd = TOCDb.rawQuery(childCountQuery.value, null);
                if (childHnd != null)
                    try {
                        SqliteRowReader childReader;
                        if( (childReader = ((SqliteRowReader) childHnd)).hasValidRow() )
                        {
                            long childTotal = childReader.readLong(0);
                            // The children's counts are added after the parent's own span, so the
                            // stored value covers the parent's whole subtree.
                            wordCount += childTotal;
                        }
                    } finally {
                        childHnd.Dispose();
                    }

                OtString updateQuery = OtString.formatNamed("UPDATE toc_index SET word_count = %1$lli WHERE id = %2$lli", wordCount, toc_id);
                TOCDb.executeStatement(updateQuery.value, null);
            } while (reader.hasRow());
            reader.Dispose();
            pendingHnd = TOCDb.rawQuery(query.value, null);
        }
    }


    /**
     * Builds a BETWEEN clause that matches block_index rows whose packed file_io_location has the
     * given file index in its upper 32 bits and any value in its lower 32 bits. Example: file
     * index 3 gives BETWEEN 12884901888 AND 17179869183, which is 3 << 32 through (4 << 32) - 1.
     * The sign bit is cleared in both bounds.
     */
    public static String BlockIndexPredicateForFileIndex(long ui_file_index)
    {
        final long kospos = 0x7fffffff00000000L;
        long shifted = ui_file_index << 32;
        long ospos_bgn = shifted & kospos;
        long ospos_end = (shifted & 0x7fffffffffffffffL) | 0xffffffffL;
        return String.format("file_io_location BETWEEN %1$d AND %2$d", ospos_bgn, ospos_end);
    }


    /**
     * Creates the page_numbers table and adds one row per href-to-label pair from getFallback(),
     * storing file index, anchor, page label, block and word. Pairs whose word location cannot be
     * resolved are skipped. The method does nothing unless isEmpty() returns true.
     */
    public static void AddPageNumbers(DocumentItemLink oTocController,Book oBook,PooledSqliteDatabase TOCDb, PooledSqliteDatabase AnchorIndexDb,PooledSqliteDatabase BlockIndexDb){
        if (!oTocController.isEmpty())
            return;
        TOCDb.executeScript("CREATE TABLE page_numbers (" + "id INTEGER PRIMARY KEY, " + "file_index INTEGER, " + "anchor_id VARCHAR, " + "page_num VARCHAR, " + "block_id INTEGER, " + "word_id INTEGER" + ");");
        Publication oContent = oBook.getContent();
        Iterator iterator = oTocController.getFallback().iterator();
        while (iterator.hasNext()) {
            StringKeyValue entry = (StringKeyValue) iterator.next();
            OtString anchorID = new OtString(entry.key);
            // Keys are prefixed with "/OEBPS/" before the lookup, so "ch1.xhtml#p4" becomes
            // "/OEBPS/ch1.xhtml#p4".
            OtString id = OtString.format("/OEBPS/%1$s",anchorID.value);
            otEPubWordLocation occurrencePos = otPubBuilder.WordLocationForAnchor(id,oContent,AnchorIndexDb,BlockIndexDb);
            int loc = id.indexOfChar('#', 0);
            TreeNode oSpineItem = otPubBuilder.SpineItemForAnchor(id, oContent);
            if( occurrencePos == null )
                continue;
            // Only the fragment after '#' is stored as anchor_id; a key without '#' keeps the
            // whole prefixed path.
            if( loc >= 0 ) // found an anchor (expected if entry has page_num)
                id = id.substring(loc+1, id.value.length());
            SettingsMap vals = new SettingsMap();
            if( id != null && id.value.length() > 0 )
                vals.putValue("anchor_id", id);
            vals.putId(oSpineItem.getLength(), "file_index");
            vals.putText("page_num", entry.value);
            // Block and word come from the resolved location's object id and offset, the same
            // pairing used for TOC entries.
            vals.putId(occurrencePos.getObjectId(), "block_id");
            vals.putId(occurrencePos.offset, "word_id");
            TOCDb.Insert("page_numbers", vals);
        }
    }
}
