/*
 * Reads an ePub package in three steps: open META-INF/container.xml from the source, search its
 * DOM depth-first for a rootfile element with the OEBPS package media type to get the OPF path,
 * then parse that OPF into a Publication built from its metadata, manifest, spine and guide
 * sections. getPackageOrNull calls parseOpf, which calls readOpfPath, which calls the recursive
 * findRootfilePath. Every opened file is disposed on both the failing and the normal path before
 * its tree is used. During metadata parsing, dc:creator entries collect in a list that later
 * refining meta tags look up by id.
 */
package unnamed;

import core.otBook.ePub.otEPubParsingException;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class EpubParser extends ComparableObject {
    /**
     * Returns null, after logging with the source path, only when parseOpf throws
     * otEPubParsingException or a subtype of it; any other exception reaches the caller.
     */
    public static Publication getPackageOrNull(SourceBackedSettings sourceBackedSettings) {
        try {
            return parseOpf(sourceBackedSettings);
        } catch (otEPubParsingException e) {
            // The source is cast to FileEntry here and in each other method to get its path, so a
            // source of another type throws ClassCastException.
            String message = String.format("Failed to get content for ePub %1$s", ((FileEntry) sourceBackedSettings.source).getPath());
            otLogger.Instance().LogException(message, e);
            return null;
        }
    }

    // Walks the container tree looking for the OPF rootfile entry
    public static String findRootfilePath(otXmlElement element) {
        // A null element returns null. The element itself is checked before its children, so the
        // first rootfile in document order wins.
        if (element != null) {
            String rootfilePath;
            // Name and media type are each compared by reference and then ignoring case. The
            // element supplies a path only when both match, so a rootfile with another media type
            // is passed over and only its children are searched.
            if (element.GetName() != "rootfile" && !StringUtils.equalsIgnoreCase(element.GetName(), "rootfile")
                    || "application/oebps-package+xml" != element.GetAttr("media-type")
                    && !StringUtils.equalsIgnoreCase("application/oebps-package+xml", element.GetAttr("media-type"))) {
                rootfilePath = null;
            } else {
                rootfilePath = element.GetAttr("full-path");
            }
            // A matching rootfile without a full-path attribute leaves the path null and falls
            // through to searching its children.
            if (rootfilePath != null) {
                return rootfilePath;
            }
            IndexedSequence children = element.GetChildren();
            if (children != null) {
                // The loop stops at the first child subtree that yields a non-null path; children
                // that asType does not return as elements are skipped.
                for (int i = 0; rootfilePath == null && i < children.Length(); i++) {
                    otXmlElement child = ComparableObject.asType(children.get(i), otXmlElement.class);
                    if (child != null) {
                        rootfilePath = findRootfilePath(child);
                    }
                }
                // With a children list, the result of that search is returned, possibly null; an
                // element without a list reaches the final return null.
                return rootfilePath;
            }
        }
        return null;
    }

    /**
     * Returns the OPF path exactly as written in full-path. It throws otEPubParsingException when
     * container.xml cannot be opened or holds no non-empty rootfile path.
     */
    public static String readOpfPath(SourceBackedSettings sourceBackedSettings) {
        SeekableFile containerFile = sourceBackedSettings.OpenFile("META-INF/container.xml");
        FileEntry fileEntry = (FileEntry) sourceBackedSettings.source;
        otDomTree tree;
        try {
            if (containerFile == null) {
                // Throwing inside the try sends control to the catch, which skips Dispose because
                // the file is null and then rethrows.
                throw new otEPubParsingException(String.format("Resource \"%1$s\" does not have a META-INF/container.xml file", fileEntry.getPath()));
            }
            tree = otDomParser.CreateDOMFromStream(containerFile);
        } catch (Throwable th) {
            // Disposing in the catch and again after the try means the file is closed exactly
            // once, whether parsing throws or returns.
            if (containerFile != null) {
                containerFile.Dispose();
            }
            throw th;
        }
        containerFile.Dispose();
        String opfPath;
        if (tree != null) {
            opfPath = findRootfilePath(tree.GetRootElement());
        } else {
            opfPath = null;
        }
        // An empty path is rejected as well as a missing one, and so is a container that parsed to
        // no tree.
        if (OtString.isNullOrEmpty(opfPath)) {
            throw new otEPubParsingException(String.format("The container.xml in \"%1$s\" does not contain an opf file.", fileEntry.getPath()));
        }
        return opfPath;
    }

    /**
     * Builds the Publication from the OPF that readOpfPath names. Any readOpfPath failure
     * propagates before the OPF is opened, and the OPF path becomes the publication's basePath.
     */
    public static Publication parseOpf(SourceBackedSettings sourceBackedSettings) {
        String opfPath = readOpfPath(sourceBackedSettings);
        SeekableFile opfFile = sourceBackedSettings.OpenFile(opfPath);
        FileEntry fileEntry = (FileEntry) sourceBackedSettings.source;
        otDomTree tree;
        try {
            if (opfFile == null) {
                throw new otEPubParsingException(String.format("Resoruce \"%1$s\" either does not have the specified opf file or it could not be opened. \"%2$s\"", fileEntry.getPath(), opfPath));
            }
            // The flag is passed into the parser and read afterwards. A true value is only logged,
            // and parsing continues with whatever tree came back.
            BooleanJsonValue xmlError = new BooleanJsonValue(false);
            tree = otDomParser.CreateDOMFromStream(opfFile, 0, xmlError);
            if (xmlError.value) {
                otLogger.Instance().LogError(String.format("XML error encountered while parsing OPF file for %1$s", fileEntry.GetName()));
            }
        } catch (Throwable th) {
            if (opfFile != null) {
                opfFile.Dispose();
            }
            throw th;
        }
        opfFile.Dispose();
        otXmlElement rootElement = tree != null ? tree.GetRootElement() : null;
        if (rootElement == null) {
            throw new otEPubParsingException(String.format("Could not parse \"%1$s\" in \"%2$s\"", opfPath, fileEntry.getPath()));
        }
        if (rootElement.GetName() != "package" && !StringUtils.equalsIgnoreCase(rootElement.GetName(), "package")) {
            throw new otEPubParsingException("OPF file does not have <package> as the root");
        }
        // Sections are handled in document order. A repeated metadata, manifest, spine or guide
        // section replaces the result of the earlier one, and any other child is ignored.
        IndexedSequence packageChildren = rootElement.GetChildren();
        Publication publication = null;
        if (packageChildren != null) {
            BookMetadata bookMetadata = null;
            // tocId holds the toc attribute of the last spine seen. It is read when a later spine
            // lacks the attribute and is finally copied into the metadata's bookId.
            String tocId = null;
            TypedMap manifest = null;
            ObjectArray spine = null;
            TypedMap guide = null;
            for (int i = 0; i < packageChildren.Length(); i++) {
                otXmlElement section = ComparableObject.asType(packageChildren.get(i), otXmlElement.class);
                if (section != null) {
                    if (section.IsTagNamed("metadata")) {
                        // Each metadata section starts a fresh BookMetadata: properties maps
                        // lower-cased keys to values, lock collects creator StringPairs, database
                        // collects subjects typed ot, and parentRef collects resource types.
                        bookMetadata = new BookMetadata(1);
                        bookMetadata.bookId = null;
                        bookMetadata.properties = new TypedMap(String.class);
                        bookMetadata.lock = new ObjectList2(StringPair.class);
                        bookMetadata.database = new ObjectList2(String.class);
                        bookMetadata.parentRef = new ObjectList2(String.class);
                        IndexedSequence metadataChildren = section.GetChildren();
                        if (metadataChildren != null) {
                            int index = 0;
                            // Set once any display-seq refinement attaches to a known creator; it
                            // decides whether default sequence numbers are assigned after the
                            // loop.
                            int hasDisplaySeq = 0;
                            ObjectList2 creators;
                            while (true) {
                                int count = metadataChildren.Length();
                                // creators is the same lock list on every pass. It is assigned
                                // before the bounds check, so it is also set once the loop ends.
                                creators = (ObjectList2) bookMetadata.lock;
                                if (index >= count) {
                                    break;
                                }
                                otXmlElement entry = ComparableObject.asType(metadataChildren.get(index), otXmlElement.class);
                                // Breaking out of this labelled block skips the current entry but
                                // still reaches the index increment below.
                                nextEntry: {
                                    if (entry != null) {
                                        String entryName = entry.GetName();
                                        // The name is lower-cased once, so every properties key
                                        // built from it is lower case. Only dc:, otdc: and meta
                                        // elements are processed, and all others are ignored.
                                        MutableText lowerName = new MutableText(entryName);
                                        lowerName.toLowerCaseText();
                                        OtString key = new OtString(lowerName);
                                        if (key.startsWithIgnoreCase("dc:") || (key.startsWithIgnoreCase("otdc:") || key.equalsWithCase("meta", true))) {
                                            // Element text is trimmed before any use, so the
                                            // numeric check and the stored values see no
                                            // surrounding whitespace.
                                            MutableText trimmedText = new MutableText(entry.GetText());
                                            trimmedText.trimWhitespace();
                                            OtString value = new OtString(trimmedText);
                                            boolean isMeta = key.equalsWithCase("meta", true);
                                            TypedMap properties = bookMetadata.properties;
                                            if (isMeta) {
                                                String refinesAttr = entry.GetAttr("refines");
                                                OtString refines = new OtString(refinesAttr);
                                                String propertyAttr = entry.GetAttr("property");
                                                OtString property = new OtString(propertyAttr);
                                                int refined;
                                                // Only refines values starting with # are matched
                                                // against creators; any other meta is stored under a
                                                // composite key.
                                                if (refines.startsWithIgnoreCase("#")) {
                                                    // A non-numeric display-seq aborts the whole parse
                                                    // with otEPubBuilderException instead of skipping
                                                    // the entry.
                                                    if (property.equalsWithCase("display-seq", true) && !StringUtil.isNumeric(value)) {
                                                        throw new otEPubBuilderException(String.format("Got invalid display-seq in content.opf meta tag, refine '%1$s': '%2$s'", refines.value, value.value));
                                                    }
                                                    // A role whose value Author.loader does not know
                                                    // skips the entry entirely, so it is neither
                                                    // attached to a creator nor stored in properties.
                                                    if (property.equalsWithCase("role", true)) {
                                                        String role = value.value;
                                                        // Unknown roles are skipped
                                                        if (((JsonObjectWrapper) Author.loader.get()).getString(role) == null) {
                                                            break nextEntry;
                                                        }
                                                    }
                                                    // The leading # is dropped and the id is compared
                                                    // ignoring case, e.g. refines #Creator01 matches a
                                                    // creator with id creator01. Only creators read
                                                    // earlier in the document can match, so a meta
                                                    // placed before its dc:creator gets a composite key
                                                    // instead.
                                                    OtString refinedId = refines.substring(1, refines.value.length());
                                                    StringPair creator = null;
                                                    for (int j = 0; j < creators.items.size() && creator == null; j++) {
                                                        StringPair candidate = (StringPair) creators.get(j);
                                                        if (candidate.first.equalsIgnoreCase(refinedId)) {
                                                            creator = candidate;
                                                        }
                                                    }
                                                    if (creator != null) {
                                                        creator.map.put(property, value);
                                                        if (property.equalsWithCase("display-seq", true)) {
                                                            refined = 1;
                                                            hasDisplaySeq = 1;
                                                        } else {
                                                            refined = 1;
                                                        }
                                                    } else {
                                                        refined = 0;
                                                    }
                                                } else {
                                                    refined = 0;
                                                }
                                                // An unmatched meta is keyed as
                                                // name/refines/property, lower-cased, e.g. refines
                                                // #c9 with property file-as and no creator c9 gives
                                                // meta/#c9/file-as. A matched one keeps the key
                                                // meta, so each such refinement also overwrites the
                                                // value stored under meta.
                                                if (refined == 0) {
                                                    MutableText compositeKey = MutableText.format("%1$s/%2$s/%3$s", key.value, refines.value, property.value);
                                                    compositeKey.toLowerCaseText();
                                                    key = new OtString(compositeKey);
                                                }
                                                properties.put(key.value, value.value);
                                            } else if (key.equalsWithCase("dc:identifier", true)) {
                                                if (!properties.map.containsKey("dc:identifier/urn:productid:")) {
                                                    OtString productId;
                                                    if (value.startsWithIgnoreCase("urn:ot_productid:")) {
                                                        productId = value.substring(17, value.value.length());
                                                    } else if (value.startsWithIgnoreCase("urn:productid:")) {
                                                        productId = value.substring(14, value.value.length());
                                                    } else {
                                                        productId = null;
                                                    }
                                                    if (productId != null) {
                                                        key = new OtString("dc:identifier/urn:productid:");
                                                        value = productId;
                                                    }
                                                }
                                                // The doc id pass strips urn:ot_docid: or urn:docid:
                                                // (13 or 10 characters) from the value left by the
                                                // product id pass. An identifier matching no prefix
                                                // is stored under plain dc:identifier, each such one
                                                // overwriting the last.
                                                if (!properties.map.containsKey("dc:identifier/urn:docid:")) {
                                                    boolean isOtDocId = value.startsWithIgnoreCase("urn:ot_docid:");
                                                    String rawValue = value.value;
                                                    OtString docId;
                                                    if (isOtDocId) {
                                                        docId = value.substring(13, rawValue.length());
                                                    } else if (value.startsWithIgnoreCase("urn:docid:")) {
                                                        docId = value.substring(10, rawValue.length());
                                                    } else {
                                                        docId = null;
                                                    }
                                                    if (docId != null) {
                                                        key = new OtString("dc:identifier/urn:docid:");
                                                        value = docId;
                                                    }
                                                }
                                                properties.put(key.value, value.value);
                                            } else if (key.equalsWithCase("dc:creator", true)) {
                                                // When the id attribute yields an empty value, the
                                                // creator's own text serves as its id. In the stored
                                                // name, a comma followed by two spaces is reduced to
                                                // a comma and one space.
                                                String idAttr = entry.GetAttr("id");
                                                OtString creatorId = new OtString(idAttr);
                                                if (creatorId.value.length() == 0) {
                                                    creatorId = value;
                                                }
                                                MutableText creatorName = new MutableText(value);
                                                creatorName.replaceAll2(",  ", ", ", false);
                                                creators.addItem(new StringPair(creatorId, new OtString(creatorName)));
                                            } else if (key.equalsWithCase("dc:subject", true)) {
                                                String typeAttr = entry.GetAttr("type");
                                                // Only subjects whose type is ot, ignoring case, are
                                                // kept; other subjects are dropped rather than
                                                // stored in properties.
                                                if ("ot" == typeAttr || StringUtils.equalsIgnoreCase("ot", typeAttr)) {
                                                    ((ObjectList2) bookMetadata.database).addItem(value.value);
                                                }
                                            } else if (key.equalsWithCase("dc:resourcetype", true)) {
                                                ((ObjectList2) bookMetadata.parentRef).addItem(value.value);
                                            } else if (key.equalsWithCase("dc:language", true)) {
                                                // A stored language starting with en is replaced
                                                // only by another one starting with en; any other
                                                // stored value is replaced by each new one. For
                                                // example, en-US then fr keeps en-US, while fr then
                                                // de keeps de.
                                                String currentLanguage = (String) properties.getValue(key.value);
                                                if (FormatUtils.indexOfIgnoreCase(0, new OtString(currentLanguage).value, "en") != 0
                                                        || FormatUtils.indexOfIgnoreCase(0, value.value, "en") == 0) {
                                                    properties.put(key.value, value.value);
                                                }
                                            } else {
                                                // Any other dc: or otdc: element is stored under its
                                                // lower-cased name, a repeated one overwriting the
                                                // earlier value.
                                                properties.put(key.value, value.value);
                                            }
                                        }
                                    }
                                }
                                index++;
                            }
                            // Without explicit display-seq values, creators keep their document order
                            if (hasDisplaySeq == 0) {
                                for (int j = 0; j < creators.items.size(); j++) {
                                    StringPair creator = (StringPair) creators.get(j);
                                    // Sequences count up from minus the creator total, e.g. three
                                    // creators get -3, -2 and -1 in document order. They are
                                    // assigned only when no creator received a display-seq, so if
                                    // one did, the others get none.
                                    OtString sequence = OtString.format("%1$d", creators.items.size() * -1 + j);
                                    OtString displaySeqKey = new OtString("display-seq");
                                    creator.map.put(displaySeqKey, sequence);
                                }
                            }
                        }
                    } else if (section.IsTagNamed("manifest")) {
                        // Items are keyed by id, and a repeated id replaces the earlier item. The
                        // space-separated properties attribute becomes the descriptor's values,
                        // and a link attribute of no, ignoring case, adds ot_nolink.
                        manifest = new TypedMap(MediaDescriptor.class);
                        IndexedSequence manifestChildren = section.GetChildren();
                        for (int j = 0; j < manifestChildren.Length(); j++) {
                            otXmlElement item = ComparableObject.asType(manifestChildren.get(j), otXmlElement.class);
                            if (item != null && item.IsTagNamed("item")) {
                                String itemId = item.GetAttr("id");
                                String href = item.GetAttr("href");
                                String mediaType = item.GetAttr("media-type");
                                BasicMediaDescriptor mediaDescriptor = new BasicMediaDescriptor(itemId, href, mediaType);
                                String propertiesAttr = item.GetAttr("properties");
                                ArrayList<OtString> itemProperties = (ArrayList<OtString>) new OtString(propertiesAttr).splitByChar(' ').items;
                                for (int k = 0; k < itemProperties.size(); k++) {
                                    mediaDescriptor.values.add(itemProperties.get(k).value);
                                }
                                String linkAttr = item.GetAttr("link");
                                if (linkAttr != null && (linkAttr == "no" || StringUtils.equalsIgnoreCase(linkAttr, "no"))) {
                                    mediaDescriptor.values.add("ot_nolink");
                                }
                                manifest.put(itemId, mediaDescriptor);
                            }
                        }
                    } else if (section.IsTagNamed("spine")) {
                        // A spine without a toc attribute takes the toc of an earlier spine, or
                        // null if there was none.
                        String spineToc = section.GetAttr("toc");
                        if (spineToc == null) {
                            spineToc = tocId;
                        }
                        ObjectList2 spineItems = new ObjectList2(TreeNode.class);
                        IndexedSequence spineChildren = section.GetChildren();
                        // position counts only itemref elements, so each node's id is its
                        // zero-based index among the itemrefs, whatever other children lie between
                        // them.
                        long position = 0L;
                        int j = 0;
                        HierarchyNode previousNode = null;
                        while (j < spineChildren.Length()) {
                            otXmlElement itemRef = ComparableObject.asType(spineChildren.get(j), otXmlElement.class);
                            long nextPosition;
                            if (itemRef == null || !itemRef.IsTagNamed("itemref")) {
                                nextPosition = position;
                            } else {
                                String idRef = itemRef.GetAttr("idref");
                                if (idRef == null) {
                                    throw new otEPubParsingException("<itemref> tag in the <spin> is missing the idref attribute");
                                }
                                String spineId = itemRef.GetAttr("spineid");
                                // A missing or empty spineid defaults to main and is stored as the
                                // node's label, while idref becomes its name.
                                if (spineId == null || spineId.length() == 0) {
                                    spineId = "main";
                                }
                                nextPosition = 1L + position;
                                HierarchyNode node = new HierarchyNode();
                                node.id = position;
                                node.parent = null;
                                node.name = idRef;
                                node.label = spineId;
                                // Each entry is linked from the one before it
                                if (previousNode != null) {
                                    // As a result, each node's parent field holds the node after
                                    // it, and the last node's stays null.
                                    previousNode.parent = node;
                                }
                                spineItems.addItem(node);
                                previousNode = node;
                            }
                            j++;
                            position = nextPosition;
                        }
                        spine = spineItems.toTypedList();
                        tocId = spineToc;
                    } else if (section.IsTagNamed("guide")) {
                        // References are keyed by type, and a repeated type replaces the earlier
                        // reference.
                        guide = new TypedMap(StringTriple.class);
                        IndexedSequence guideChildren = section.GetChildren();
                        for (int j = 0; j < guideChildren.Length(); j++) {
                            otXmlElement reference = ComparableObject.asType(guideChildren.get(j), otXmlElement.class);
                            if (reference != null && reference.IsTagNamed("reference")) {
                                String type = reference.GetAttr("type");
                                String title = reference.GetAttr("title");
                                String href = reference.GetAttr("href");
                                StringTriple stringTriple = new StringTriple();
                                stringTriple.first = type;
                                stringTriple.second = title;
                                stringTriple.third = href;
                                guide.put(type, stringTriple);
                            }
                        }
                    }
                }
            }
            // bookId is set from the spine's toc only after all sections are read, so section
            // order does not affect it.
            if (bookMetadata != null) {
                bookMetadata.bookId = tocId;
            }
            // Sections absent from the package reach the Publication as null.
            publication = new Publication(bookMetadata, manifest, spine, guide);
        }
        publication.basePath = opfPath;
        return publication;
    }
}
