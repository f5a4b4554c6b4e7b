package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public class ProductImageRewriter extends BaseRecord implements XmlNodeHandler {
    public final MutableText output = new MutableText();
    public int depth;

    public static MutableText buildImageUrl(BaseXmlParser reader, otXmlElement element, OtString sourceAttr) {
        long productId = reader.componentProductId;
        otLibrary library = otLibrary.getInstance();
        LibraryProduct product = library.getDocument(productId);
        Book book = product == null ? null : product.getContent();
        Publication publication = book == null ? null : book.getContent();

        // The lookup and the returned URL both use the normalized path as resolved by the reader,
        // not the raw attribute.
        String sourceUrl = reader.resolveUrl(StringUtil.normalize(sourceAttr.value).value.toString());
        MediaDescriptor item = null;
        if (publication != null) {
            item = publication.findItemByPath(sourceUrl);
        }
        if (item != null) {
            String idref = item.GetIdentifier();
            String rootPath = publication.resolveItemPath(item);
            element.SetAttr("data-idref", idref);
            element.SetAttr("data-rootpath", rootPath);
        }
        MutableText encoded = StringUtil.encode(new OtString(sourceUrl)).asStringBuilder();
        return MutableText.format("otimg://%d/%s", productId, encoded.buffer.toString());
    }

    @Override
    public void handleNodeStart(BaseXmlParser reader) {
    }

    @Override
    public void handleNodeEnd(BaseXmlParser reader) {
    }

    /**
     * Hook for subclasses. This version accepts every element, so nothing is skipped unless it is
     * overridden.
     */
    public boolean shouldRewrite(otXmlElement element) {
        return true;
    }

    @Override
    public void handleStartElement(CancelableParser reader, otXmlElement element) {
        // Once inside a skipped element, every nested start tag only deepens the count so handleEndElement
        // can unwind it.
        if (depth > 0 || !shouldRewrite(element)) {
            depth++;
            return;
        }

        BaseXmlParser parser = BaseRecord.asType(reader, BaseXmlParser.class);

        if (element.IsTagNamed("a")) {
            String href = element.GetAttr("href");
            String dataHref = element.GetAttr("data-href");
            // Without a BaseXmlParser the id is 0, and the positive check below then leaves
            // data-product-id off.
            long productId = parser == null ? 0 : parser.componentProductId;
            if ((href != null || dataHref != null) && productId > 0) {
                element.SetAttr("data-product-id", String.format("%d", productId));
            }
            // A present href replaces any existing data-href. An empty href is moved as is,
            // without resolution.
            if (href != null) {
                if (parser != null && href.length() > 0) {
                    href = parser.resolveUrl(href);
                }
                element.RemoveAttr("href");
                element.SetAttr("data-href", href);
            }
        } else if (parser != null && (element.IsTagNamed("img") || element.IsTagNamed("image"))) {
            String attrName = "src";
            element.SetAttr("track", null);
            String srcValue = element.GetAttr("src");
            OtString src = new OtString(srcValue);
            // xlink:href is consulted only when src is empty. If both are empty, attrName stays
            // src.
            if (src.value.length() == 0) {
                String xlinkValue = element.GetAttr("xlink:href");
                src = new OtString(xlinkValue);
                if (src.value.length() > 0) {
                    attrName = "xlink:href";
                }
            }
            // The prefix test ignores case and also matches https, so only non-http sources are
            // decoded and rewritten.
            if (!src.startsWithIgnoreCase("http")) {
                OtString decoded = KeyConverter.decodePath(src, null);
                MutableText url = buildImageUrl(parser, element, decoded);
                if (url.buffer.length() > 0) {
                    element.SetAttr(attrName, url.buffer.toString());
                }
                // The product id is stamped even when the built URL is empty and src was left
                // unchanged.
                element.SetAttr("data-product-id", String.format("%d", parser.componentProductId));
            }
        } else if (parser != null && element.IsTagNamed("video")) {
            String poster = element.GetAttr("poster");
            if (poster != null) {
                OtString posterString = new OtString(poster);
                // Unlike images, the poster is not run through decodePath. Any non-http poster is
                // replaced without an emptiness check, and src is removed.
                if (!posterString.startsWithIgnoreCase("http")) {
                    MutableText url = buildImageUrl(parser, element, posterString);
                    element.SetAttr("poster", url.buffer.toString());
                    element.RemoveAttr("src");
                }
            }
        }

        // The start tag is written after all attribute edits, so the output shows the rewritten
        // values.
        element.AppendStartTagString(output);
    }

    @Override
    public void handleNodeName(BaseXmlParser reader, String text) {
        // Element names are appended as given. Both text handlers below escape their text first.
        if (depth > 0) {
            return;
        }
        output.appendString(text);
    }

    @Override
    public void handleElementText(CancelableParser reader, String text) {
        if (depth > 0) {
            return;
        }
        // Text is escaped before appending, unlike handleNodeName, which appends as given.
        String sanitized = StringUtil.escape(text);
        output.appendString(sanitized);
    }

    @Override
    public void handleNodeText(BaseXmlParser reader, String text) {
        if (depth > 0) {
            return;
        }
        String sanitized = StringUtil.escape(text);
        output.appendString(sanitized);
    }

    @Override
    public final void handleEndElement(CancelableParser reader, otXmlElement element) {
        // A rejected element and each descendant add one to depth. The count therefore returns to
        // zero only at the rejected element's own end tag, which is also dropped.
        if (depth == 0) {
            element.AppendEndTagString(output);
        } else {
            depth--;
        }
    }

    public String getOutput() {
        return output.buffer.toString();
    }
}
