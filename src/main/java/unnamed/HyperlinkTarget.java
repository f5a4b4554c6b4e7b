package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public class HyperlinkTarget extends ComparableObject
{
    public RectBox clientRect;
    public ComparableObject data;
    /**
     * Copied from hyperlinkType; fromJson returns null when that value is not a JSON scalar.
     */
    public int type;
    public OtString href;
    public ReadingLocation sourceLocation;
    public OtString target;
    /**
     * Set only when resolveLocation finds a place; hrefs starting with http are never resolved
     * this way.
     */
    public ReadingLocation location;
    
    public HyperlinkTarget() {
        super();
        this.clientRect = null;
        this.data = null;
        this.type = 0;
        this.href = null;
        this.location = null;
        this.sourceLocation = null;
        this.target = null;
    }
    
    /**
     * hyperlinkType is the only value that decides whether a result is returned. The data node is
     * kept as it is, with productId copied into it when it is an object and the id is positive.
     */
    public static HyperlinkTarget fromJson(final JsonObjectWrapper jsonObjectWrapper) {
        final JsonScalarValue type = ComparableObject.asType(jsonObjectWrapper.getValue("hyperlinkType"), JsonScalarValue.class);
        if (type == null) {
            return null;
        }
        final HyperlinkTarget hyperlinkTarget = new HyperlinkTarget();
        hyperlinkTarget.type = type.intValue();
        final JsonObjectWrapper rect = jsonObjectWrapper.getObject("clientRect");
        hyperlinkTarget.clientRect = new RectBox(rect.getInt("left"), rect.getInt("top"), rect.getInt("width"), rect.getInt("height"));
        final JsonObjectWrapper windowSize = jsonObjectWrapper.getObject("windowSize");
        new IntSize2(windowSize.getInt("width"), windowSize.getInt("height"));
        hyperlinkTarget.sourceLocation = ReadingLocation.fromJson(jsonObjectWrapper.getObject("sourceLocation"));
        final OtString target = new OtString(jsonObjectWrapper.getString("target"));
        if (hyperlinkTarget.target != target) {
            hyperlinkTarget.target = target;
        }
        final JsonValueNode dataValue = jsonObjectWrapper.getValue("data");
        JsonObjectWrapper dataObject = ComparableObject.asType(dataValue, JsonObjectWrapper.class);
        final long productId = jsonObjectWrapper.getLong("productId");
        if (dataObject != null && productId > 0L) {
            dataObject.putLong(productId, "productId");
        }
        // A data-parse string is converted with KeyConverter, parsed as JSON and written back,
        // with a lone object wrapped so that an object and an array both end up as a list.
        final JsonValueNode dataParse = (dataObject == null) ? null : dataObject.getValue("data-parse");
        final OtString dataParseText = (dataParse == null) ? null : ComparableObject.asType(dataParse.getValueNode(), OtString.class);
        if (dataParseText != null) {
            final JsonValueNode parse = JsonParser.parse(KeyConverter.convert(dataParseText, null).value);
            JsonArrayList value;
            if (parse instanceof JsonObjectWrapper) {
                value = new JsonArrayList();
                value.addObject(ComparableObject.asType(parse, JsonObjectWrapper.class));
            }
            else {
                value = ComparableObject.asType(parse, JsonArrayList.class);
            }
            if (parse != null) {
                dataObject.putValue("data-parse", value);
            }
        }
        hyperlinkTarget.data = (ComparableObject)dataValue;
        // Falls back to data-href when href is absent or cannot be turned into a string.
        JsonScalarValue hrefValue = ComparableObject.asType(jsonObjectWrapper.getValue("href"), JsonScalarValue.class);
        if (hrefValue == null || JsonValueConverter.toStringValue(hrefValue.value) == null) {
            hrefValue = ComparableObject.asType(jsonObjectWrapper.getValue("data-href"), JsonScalarValue.class);
        }
        if (hrefValue != null) {
            final Object rawHref = hrefValue.value;
            if (JsonValueConverter.toStringValue(rawHref) != null) {
                final OtString href = new OtString(JsonValueConverter.toStringValue(rawHref));
                if (href.value.length() > 0) {
                    hyperlinkTarget.href = href;
                    if (href.startsWithIgnoreCase("ot://")) {
                        final int indexOfChar = href.indexOfChar('/', 5);
                        if (indexOfChar > 5) {
                            final OtString substring = href.substring(5, href.indexOfChar('/', 5));
                            if (substring.endsWithText(".otPub", false)) {
                                LibraryProduct document = otLibrary.getInstance().findDocumentByUrl(substring);
                                if (document == null) {
                                    // A second lookup tries the name with .otpub replaced by
                                    // _otPub before giving up.
                                    final MutableText alternateName = new MutableText(substring);
                                    alternateName.replaceAll2(".otpub", "_otPub", false);
                                    document = otLibrary.getInstance().findDocumentByUrl(new OtString(alternateName));
                                }
                                if (document != null && document.getContent() != null) {
                                    hyperlinkTarget.location = resolveLocation(href.substring(substring.value.length() + 5, href.value.length()), document.GetObjectId());
                                }
                            }
                        }
                    }
                    // Anything not resolved above and not starting with http is treated as a path
                    // inside the product given by the JSON productId.
                    if (hyperlinkTarget.location == null && !href.startsWithIgnoreCase("http")) {
                        hyperlinkTarget.location = resolveLocation(href, productId);
                    }
                }
            }
        }
        return hyperlinkTarget;
    }
    
    /**
     * Splits the link at '#'. The path selects a spine item in the document's own publication, and
     * the fragment, if any, is looked up as an anchor; with no fragment, a block of that spine
     * item gives a word location at offset 0. For book-set kind 1, the indexes of the parent book
     * set are used instead, and the spine item is first mapped into the parent through its
     * component store. Missing documents, content, spine items, indexes or matches give null, as
     * does a link with more than one '#'.
     */
    public static ReadingLocation resolveLocation(final OtString link, final long productId) {
        final LibraryProduct document = otLibrary.getInstance().getDocument(productId);
        Book book;
        if (document == null) {
            book = null;
        }
        else {
            book = document.getContent();
        }
        final ObjectList splitByChar = link.splitByChar('#');
        if (book == null) {
            return null;
        }
        final OtString path = (OtString)splitByChar.getItem(0L);
        final int bookSetKind = document.getBookSetKind();
        Book book2 = book;
        if (bookSetKind == 1) {
            book2 = otLibrary.getInstance().getDocumentInfo(document.getInt64AtColumnNamed("parent_bookset_id"));
            if (book2 == null) {
                return null;
            }
        }
        final Publication publication = book.getContent();
        TreeNode componentContentFragmentForHREF;
        if (publication == null) {
            componentContentFragmentForHREF = null;
        }
        else {
            componentContentFragmentForHREF = publication.getSpineContent(path.value);
        }
        if (componentContentFragmentForHREF == null) {
            return null;
        }
        TreeNode spineItemFromComponent = componentContentFragmentForHREF;
        if (bookSetKind == 1) {
            final BookComponentStore bookComponentStore = ComparableObject.asType(book2.getManager(), BookComponentStore.class);
            final Object[] args = new Object[2];
            args[0] = componentContentFragmentForHREF.getId();
            bookComponentStore.getClass();
            final Object[] array = { "spine_items", SpineItem.getDefaultIdentifier(), "manifest_items", "identifier", "component_product_id" };
            final String format = String.format("SELECT id FROM %1$s WHERE %2$s =                                     (SELECT id FROM %3$s WHERE %4$s = ? AND %5$s = ?)", array);
            args[1] = productId;
            // The nested query finds the manifest item with this identifier and component product
            // id, then the spine item pointing at it; a null result ends the lookup with null.
            spineItemFromComponent = (TreeNode)bookComponentStore.Query(format, new ObjectArray(Object.class, args), new IdReader(bookComponentStore));
            if (spineItemFromComponent == null) {
                return null;
            }
        }
        if (splitByChar.items.size() == 2) {
            final OtString fragment = (OtString)splitByChar.getItem(1L);
            // A bare '#' leaves both parts empty and yields null.
            if (fragment.value.length() > 0 || path.value.length() > 0) {
                final AnchorRepository lexiconIndex = book2.getLexiconIndex();
                if (lexiconIndex != null) {
                    // The node's getLength() plus one is passed along with the fragment. On a
                    // match, the location gets an id selector, so fragment p3 becomes [id="p3"].
                    final AnchorRecord anchor = lexiconIndex.findAnchor(spineItemFromComponent.getLength() + 1L, fragment.value);
                    if (anchor != null) {
                        final ReadingLocation location = anchor.GetLocation();
                        if (location != null) {
                            location.setAnchor(OtString.format("[id=\"%1$s\"]", fragment.value));
                        }
                        return location;
                    }
                }
                return null;
            }
            return null;
        }
        else {
            if (splitByChar.items.size() != 1) {
                return null;
            }
            final BlockRepository documentIndex = book2.getDocumentIndex();
            if (documentIndex == null) {
                return null;
            }
            // LIMIT ?,1 takes the spine_items row at zero-based offset getLength(), and the outer
            // query returns a block whose spine_item_id is that row's rowid.
            final SpineBlock spineBlock = (SpineBlock)((DatabaseConnection)documentIndex.database).Query(String.format("        SELECT rowid         FROM %1$s         WHERE %2$s=(SELECT rowid FROM %3$s ORDER BY rowid LIMIT ?,1)     ", "blocks", "spine_item_id", "spine_items"), new ObjectArray(Object.class, new Object[] { spineItemFromComponent.getLength() }), new RowMapper(documentIndex, 1));
            if (spineBlock == null) {
                return null;
            }
            return otEPubWordLocation.create(book2.GetProductId(), spineBlock.GetObjectId(), 0L);
        }
    }
    
    /**
     * Reads the data node's text as a verse reference, keeping only the part before '-' when the
     * text splits into exactly two pieces. For a positive, non-special book, a zero chapter or
     * verse is raised to 1, so chapter 3 verse 0 becomes 3:1. The location is returned unchanged
     * for other books, and null is returned when there is no text or it does not parse.
     */
    public final otVerseLocation getVerseLocation() {
        if (this.data != null) {
            final OtString text = ComparableObject.asType(((JsonValueNode)this.data).getValueNode(), OtString.class);
            if (text != null) {
                final ObjectList splitByChars = text.splitByChars("-");
                otVerseLocation location = otVerseLocation.fromString((splitByChars.items.size() == 2) ? ((OtString)splitByChars.getItem(0L)) : text);
                if (location != null) {
                    final int book = location.book;
                    if (book > 0 && !VerseLocationBase.isSpecialBook(book)) {
                        boolean b;
                        if (location.chapter == 0 || location.verse == 0) {
                            b = true;
                        }
                        else {
                            b = false;
                        }
                        if (location.chapter == 0) {
                            location.chapter = 1;
                        }
                        if (location.verse == 0) {
                            location.verse = 1;
                        }
                        // A filled-in chapter or verse invalidates the cached values
                        if (b) {
                            location.rowId = -1L;
                            location.cachedText = null;
                            location.epubLocation = null;
                        }
                    }
                    return location;
                }
                return null;
            }
        }
        return null;
    }
}
