/*
 * Fetches document definitions for one id from the download_products endpoint and collects them as
 * BookProducts in documentsById, keyed by primary product id. doTask clears the map, posts
 * manifestVersion 2 and the id under a parameter chosen by idType, sends the request synchronously
 * and passes the XML root to parseDocuments. parseDocuments stores each document once and sets
 * aside the first document whose files are all manifests. It then gives every stored product a
 * copy of that document's first file. IsEqual treats two tasks as the same when product id and id
 * type match, with the type compared ignoring case.
 */
package unnamed;

import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import org.apache.commons.lang3.StringUtils;

public class DocumentDefinitionTask extends BaseRecord implements PendingTask {
   public final OtString idType;

   public final long productId;

   public final boolean includeAll;
   public final TypedMap documentsById;

   public DocumentDefinitionTask(long prodId, String idTypeToMatch, boolean includeUnlicensed) {
      idType = new OtString(idTypeToMatch);
      productId = prodId;
      includeAll = includeUnlicensed;
      documentsById = new TypedMap(BookProduct.class);
   }

   public final void parseDocuments(otXmlElement element) {
      // Only a root named "documents" is read; any other root leaves the map empty.
      if (element.IsTagNamed("documents")) {
         IndexedSequence documents = element.GetChildren();
         int count = documents.Length();

         BookProduct manifest = null;
         nextDocument: for (int i = 0; i < count; i++) {
            otXmlElement documentTag = asType(documents.get(i), otXmlElement.class);
            if (documentTag != null && documentTag.IsTagNamed("document")) {
               BookProduct document = new BookProduct(documentTag);
               // When ids are product ids, a document without a positive primaryProductId takes
               // the task's own productId.
               if (idType.equalsWithCase("product_id", true) && document.primaryProductId <= 0L) {
                  document.primaryProductId = productId;
               }

               // A document whose files are all manifests only supplies the manifest for the others.
               if (document.files != null && document.files.items.size() != 0) {
                  // Example: files "manifest" and "manifest" run j to the end, so the document
                  // becomes the manifest source (only if it is the first such document) and is not
                  // stored. A file with any other path breaks out and the document is stored, as
                  // is a document with no files.
                  int count1 = document.files.items.size();
                  int j = 0;

                  while (true) {
                     if (j >= count1) {
                        if (manifest == null) {
                           manifest = document;
                        }
                        continue nextDocument;
                     }

                     DocumentDownloadItem file = (DocumentDownloadItem) document.files.getItem((long) j);
                     if (!file.getManifestPath().equalsWithCase("manifest", true)) {
                        break;
                     }
                     j++;
                  }
               }

               // The first document seen for an id wins, and later duplicates are dropped.
               if (!documentsById.map.containsKey(document.primaryProductId)) {
                  documentsById.put(document.primaryProductId, document);
               }
            }
         }

         // Each stored product gets its own copy of the manifest document's first file, retargeted
         // to that product's id and appended after its own files.
         if (manifest != null && manifest.files != null && manifest.files.items.size() > 0) {
            DocumentDownloadItem downloadInfo = (DocumentDownloadItem) manifest.files.getItem(0L);

            for (Long key : (Iterable<Long>) documentsById) {
               BookProduct gatheredProduct = (BookProduct) documentsById.getValue(key);
               if (gatheredProduct != null) {
                  DocumentDownloadItem copy = new DocumentDownloadItem();
                  copy.copyFrom(downloadInfo);
                  copy.productId = gatheredProduct.primaryProductId;
                  if (gatheredProduct.files == null) {
                     gatheredProduct.files = new ElementList();
                  }

                  gatheredProduct.files.add(copy);
               }
            }
         }
      }

   }

   public String getUrl() {
      return UrlBuilder2.buildUrl("www.", "bookstore.example",
            "/store/br5/app/in-app/xml/download_products");
   }

   @Override
   public final boolean IsEqual(ComparableObject other) {
      DocumentDefinitionTask o = asType(other, DocumentDefinitionTask.class);
      if (o == null) {
         return false;
      } else {
         return o.productId == productId && o.idType.equalsIgnoreCase(idType);
      }
   }

   @Override
   public final String TaskName() {
      return "com.melvovio.biblestudy.fetchDocumentDefinitionTask";
   }

   @Override
   public final void doTask(CancelToken ct) {
      FormBodyBuilder b = new FormBodyBuilder(true);
      TypedMap pendingDocumentMap = documentsById;
      // Cleared first so a rerun holds only the documents from this response.
      pendingDocumentMap.Clear();
      b.addLongParam(2L, "manifestVersion");
      String nameToUse = idType.value;

      OtString nameOfRequestedTypeArray;
      // Matching here is case-sensitive: "product_id" sends productIds, "template_id" sends
      // templateIds, and any other type, such as "doc_id", sends docIds.
      if (nameToUse != "product_id" && !StringUtils.equals(nameToUse, "product_id")) {
         if (nameToUse != "template_id" && !StringUtils.equals(nameToUse, "template_id")) {
            nameOfRequestedTypeArray = new OtString("docIds");
         } else {
            nameOfRequestedTypeArray = new OtString("templateIds");
         }
      } else {
         nameOfRequestedTypeArray = new OtString("productIds");
      }

      b.addLongParam(productId, nameOfRequestedTypeArray.value);
      ApiClient client = new ApiClient();
      MelvoVioAuthHeaders request =
            new MelvoVioAuthHeaders(HttpMethod.POST, getUrl(), 1);
      request.applyRequest(b);
      HttpResponse response = client.sendSync(request, CancelToken.INSTANCE);

      try {
         DisposableHandle2 stream = response.stream;

         try {
            // A missing stream or a null tree leaves the map empty.
            otDomTree t =
                  stream == null ? null : otDomParser.CreateDOMFromStream((SeekableFile) stream);
            if (t != null) {
               this.parseDocuments(t.GetRootElement());
            }

            pendingDocumentMap.map.size();
         } finally {
            // The stream is disposed before the response.
            if (stream != null) {
               stream.Dispose();
            }

         }
      } finally {
         response.Dispose();
      }

   }
}
