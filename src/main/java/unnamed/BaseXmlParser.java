/*
 * Base SAX delegate that parses one content file of a Book and passes the events to an
 * XmlParserListener. create chooses DrmTextParser when the book has a parent book or a dictionary,
 * and WordSplittingHandler otherwise. parse records the listener, component product id and base
 * URL for the manifest item, then feeds otCoreSaxReader the file behind a prefix that reopens the
 * given parent elements. It clears that per-run state afterwards. The callbacks forward to the
 * listener and rewrite data-block_id attributes, resolveUrl turns relative links into paths
 * against the base URL, and CancelParsing stops the running reader.
 */
package unnamed;

import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

public abstract class BaseXmlParser extends BaseRecord implements ISaxReaderDelegate, CancelableParser {
   public otCoreSaxReader parser;
   public ComparableObject delegate;
   public final long productId;
   /**
    * Starts as productId; parse replaces it with the manifest item's component_product_id when the
    * item is a LazyTimedRecord, and DidStartTag uses it to convert block ids.
    */
   public long componentProductId;
   public OtString baseUrl;
   public boolean cancelled;
   public final Book source;

   public BaseXmlParser(long productId, Book source) {
      parser = null;
      delegate = null;
      this.productId = productId;
      componentProductId = productId;
      this.baseUrl = null;
      this.cancelled = false;
      this.source = source;
   }

   public static BaseXmlParser create(Book source) {
      long productId = source.GetProductId();
      boolean canParseProtectedContent = false;
      synchronized (source.lock) {
         canParseProtectedContent = source.parentBook != null || source.getDictionary() != null;
      }

      BaseXmlParser parser =
            (canParseProtectedContent ? new DrmTextParser(productId, source)
                  : new WordSplittingHandler(productId, source));
      return parser;
   }

   @Override
   public final void CancelParsing() {
      // Reads the field once into a local because parse sets it back to null when a run ends; the
      // flag is set even when no parse is running.
      otCoreSaxReader current = parser;
      if (current != null) {
         current.CancelParsing();
      }
      cancelled = true;
   }

   public final String resolveUrl(String url) {
      OtString href = new OtString(url);
      String hrefText = href.value;
      // Empty links, rooted links and http, https or ot links pass through unchanged, as does
      // every link when no base is set. A "#" fragment is appended to the full base, so
      // "text/ch1.xhtml" and "#p3" give "text/ch1.xhtml#p3".
      if (this.baseUrl == null || hrefText.length() == 0 || href.startsWithIgnoreCase("/")
            || href.startsWithIgnoreCase("http://") || href.startsWithIgnoreCase("https://")
            || href.startsWithIgnoreCase("ot://")) {
         return hrefText;
      } else if (href.startsWithIgnoreCase("#")) {
         OtString newUrl = OtString
               .format("%1$s%2$s", this.baseUrl.value, hrefText);
         return newUrl.value;
      } else {
         // Example: base "OEBPS/text/ch1.xhtml" with href "../img/a.png" counts one "../" (pos 3),
         // cuts the base at the slashes at 10 and then 5, and gives "OEBPS/img/a.png". If the base
         // runs out of slashes, the cut falls at 0 and the result starts with "/", so base
         // "ch1.xhtml" with "a.png" gives "/a.png".
         int parentParentDir = 0;
         int pos = 0;

         for (; FormatUtils.indexOfIgnoreCase(pos, hrefText, "../") == pos; pos += 3) {
            ++parentParentDir;
         }

         int limit = this.baseUrl.value.length();

         // walk back one directory of the base URL per leading "../", plus the file name
         for (++parentParentDir; parentParentDir > 0; --parentParentDir) {
            --limit;
            String base = this.baseUrl.value;
            limit = Math.min(limit, base.length());
            // Keeps the scan start on the last character so regionMatches never starts past the
            // end.
            limit = Math.min(limit, base.length() - 1);
            while (limit >= 0 && !base.regionMatches(true, limit, "/", 0, 1)) {
               --limit;
            }
            if (limit < 0) {
               limit = 0;
               break;
            }
         }

         OtString shortBase = this.baseUrl.substring(0, limit);
         OtString fileName = href.substring(pos, hrefText.length());
         OtString newUrl = OtString.format("%1$s/%2$s",
               shortBase.value, fileName.value);
         return newUrl.value;
      }
   }

   @Override
   public void DidEndDocument(otCoreSaxReader reader) {
      ((XmlParserListener) delegate).onElementClosed(this);
   }

   @Override
   public final void DidFindCData(otCoreSaxReader r, String cdata) {
   }

   @Override
   public final void DidFindComment(otCoreSaxReader r, String cdata) {
   }

   @Override
   public void DidStartDocument(otCoreSaxReader reader) {
      ((XmlParserListener) delegate).onDocumentEnd();
   }

   @Override
   public void DidStartTag(otCoreSaxReader r, otXmlElement element) {
      // A numeric data-block_id is rewritten in place with the manager's getDurationBetween for
      // the current component product; missing or non-numeric values are left alone.
      String blockId = element.GetAttr("data-block_id");
      if (blockId != null) {
         LongValue t = (new OtString(blockId)).toLongObject();
         if (t != null) {
            long localBlockId = this.source.getManager().getDurationBetween(t.value, componentProductId);
            element.SetAttr("data-block_id", OtString.fromLong(localBlockId).value);
         }
      }

   }

   public void parse(SeekableFile file, XmlParserListener listener, ObjectStack parents,
         ManifestItem manifestItem) {
      delegate = (ComparableObject) listener;
      LazyTimedRecord record = asType(manifestItem, LazyTimedRecord.class);
      if (record != null) {
         componentProductId = record.GetInt64("component_product_id");
      }

      baseUrl = null;
      baseUrl = new OtString(source.resolveFileName(manifestItem));
      // The prefix holds an XML declaration, the reader's XHTML entity DTD and the reopened parent
      // start tags. It is read ahead of the file so a fragment parses as if it sat inside those
      // elements.
      String buffer = OtString.joinVarargs("\n",
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", otCoreSaxReader.XHtmlEntityDTD);
      MutableText bufferText = new MutableText(buffer);
      if (parents != null) {
         ObjectArray parentList = parents.toList();

         // reopen the enclosing elements, outermost first
         for (int i = parentList.length - 1; i >= 0; --i) {
            otXmlElement element = (otXmlElement) parentList.elements[i];
            element.AppendStartTagString(bufferText);
         }
      }

      PrefixedStreamReader preReader = new PrefixedStreamReader(file, bufferText.buffer.toString());

      // parser, baseUrl and delegate are reset only when StartParsing returns normally; the
      // prefixed reader is disposed either way.
      try {
         parser = null;
         parser = new otCoreSaxReader();
         parser.StartParsing(preReader, this);
         parser = null;
         baseUrl = null;
         delegate = null;
      } finally {
         preReader.Dispose();
      }

   }

   @Override
   public final void ParserError(String message) {
      ((XmlParserListener) delegate).ParserError(message);
   }
}
