/*
 * Looks up a single store product by id over HTTP and turns the XML reply into a BookProduct.
 * GetFromStore formats the id into a "productIds" form field and POSTs it to the product info
 * endpoint. It then parses the response stream into a DOM tree, and each "document" element
 * becomes a BookProduct. From those it returns the one whose primaryProductId matches the
 * requested id, falling back to the first, and throws otEPubBuilderException when none were
 * parsed. The storeUrl argument only appears in that error message.
 */
package core.otEPubBuilder.builder;

import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import unnamed.BaseRecord;
import unnamed.BookProduct;
import unnamed.ApiClient;
import unnamed.CancelToken;
import unnamed.ElementList;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.HttpResponse;
import unnamed.LongValue;
import unnamed.MutableText;
import unnamed.ObjectList;
import unnamed.SeekableFile;
import unnamed.UrlBuilder2;

public class BuilderDefinitionFetcher implements IBuilderDefinitionFetcher {

    @Override
    public BookProduct GetFromStore(final String storeUrl, long productID) {

        ObjectList productidsList = new ObjectList();
        LongValue productidValue = new LongValue(productID);
        productidsList.items.add(productidValue);

        ElementList products = new ElementList();
        if (productidsList.items.size() != 0) {

            FormBodyBuilder formBuilder = new FormBodyBuilder(true);
            MutableText productIdText = new MutableText();
            int idx;
            Iterator i;
            // Positive ids are joined with commas, and idx counts only the ids written, so ids 12
            // and 34 give "12,34". With the single id added above, id 5 gives "5", and an id of
            // zero or less leaves the field empty.
            for (idx = 0, i = productidsList.items.iterator(); i.hasNext(); ) {
                LongValue value = (LongValue) i.next();
                if (value != null && value.value > 0) {
                    productIdText.appendFormat("%1$s%2$d", (idx > 0) ? "," : "", value.value);
                    idx++;
                }
            }

            formBuilder.addStringParam(productIdText.buffer.toString(), "productIds");

            ApiClient httpClient = new ApiClient();
            MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST,
                    UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/in-app/xml/product_info"), 1);
            request.applyRequest(formBuilder);

            otDomTree tree = null;
            // The request is sent synchronously with CancelToken.INSTANCE. A response without a
            // stream becomes an otException. The nested finally blocks dispose the stream first
            // and the response last, on success or failure.
            HttpResponse httpResponse = httpClient.sendSync(request, CancelToken.INSTANCE);

            try {

                if (httpResponse.stream != null) {
                    try {

                        tree = otDomParser.CreateDOMFromStream((SeekableFile) httpResponse.stream);
                        if (tree != null) {
                            otXmlElement root = tree.GetRootElement();
                            if (root != null) {
                                // Two reply shapes are accepted: a "documents" root whose
                                // "document" children each give a product, or a single "document"
                                // root. Any other root gives no products and leads to the error
                                // below.
                                if (root.IsTagNamed("documents")) {
                                    otXmlElement documents = root;
                                    otXmlElement document = null;
                                    Iterator ubIterator = documents.GetChildren().iterator();
                                    while (ubIterator.hasNext()) {
                                        document = BaseRecord.asType((otXmlNode) ubIterator.next(), otXmlElement.class);
                                        if (document != null && document.IsTagNamed("document")) {
                                            BookProduct product = new BookProduct(document);
                                            products.add(product);
                                        }
                                    }
                                } else if (root.IsTagNamed("document")) {
                                    BookProduct product = new BookProduct(root);
                                    products.add(product);
                                }
                            }
                        }
                    } finally {
                        httpResponse.stream.Dispose();
                    }
                } else {
                    throw new otException("Failed to fetch store info.");
                }
            } finally {
                httpResponse.Dispose();
            }
        }

        BookProduct product = null;
        if (products.items.size() != 0) {
            boolean bFoundProduct = false;
            int idx;
            for (idx = 0; idx < products.items.size(); idx++) {
                BookProduct p = (BookProduct) products.getItem(idx);
                if (p.primaryProductId == productID) {
                    bFoundProduct = true;
                    break;
                }
            }
            // After a break, idx is the matching position; if the loop ran to the end, the first
            // product is returned instead. For example, with products 7 and 9 parsed, a request
            // for 9 returns the second and a request for 3 returns the first.
            product = (bFoundProduct) ? (BookProduct) products.getItem((long) idx) : (BookProduct) products.getItem((long) 0);
        }
        if (product == null) {
            throw new otEPubBuilderException(String.format("ERROR: Count not get any document information from the server! \"%s\"  - ProductId: %d", storeUrl, productID));
        }

        return product;
    }
}
