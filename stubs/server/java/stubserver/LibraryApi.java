/*
 * Stand-in (stubs/server): the library and downloads: register_products, download_products (with
 * the .otpub built from the catalogue's text), product_info (the ePub builder's product: its document without
 * files), product_updates, library, library_details; the DRM licence (product_manifest)
 * is always refused.
 */
package stubserver;

import java.time.Instant;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class LibraryApi implements StubServer.Area {
    static final String XML = "/store/br5/app/in-app/xml/";

    @Override
    public void register(StubServer server) {
        Catalogue catalogue = server.catalogue;
        // only free products register: paid ones stay unpaid
        server.route(XML + "register_products", call -> {
            StringBuilder attempts = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><attempts>");
            for (long id : ids(call.param("productIds"))) {
                JSONObject product = catalogue.product(id);
                boolean free = product != null && product.optBoolean("isFree");
                if (free) StoreApi.owned.add(id);
                attempts.append("<attempt><productId>").append(id).append("</productId><status>")
                        .append(free ? "success" : "failure").append("</status></attempt>");
            }
            call.xml(attempts.append("</attempts></response>").toString());
        });
        server.route(XML + "download_products", call -> {
            StringBuilder documents = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<documents>");
            for (long id : ids(call.param("productIds"))) {
                JSONObject product = catalogue.product(id);
                if (product == null) continue;
                document(documents, catalogue, product);
                if (EntityDatabase.FILENAME.equals(product.optString("file"))) documents.append(EntityDatabase.files(server, id));
                // a product without a text has no .otpub; an audio product gets its .hcAudio from MediaApi
                if (product.has("text")) {
                    String name = id + ".otpub";
                    byte[] bytes = Otpub.build(product, catalogue.text(product.getString("text")));
                    documents.append("<files><file><type>otpub</type><fileId>").append(id).append("</fileId><filename>").append(name)
                            .append("</filename><href>").append(server.publish(name, bytes)).append("</href><size>").append(bytes.length)
                            .append("</size><primaryProductId>").append(id).append("</primaryProductId><httpMethod>GET</httpMethod></file></files>");
                }
                documents.append(MediaApi.files(server, product));
                documents.append("</document>");
            }
            call.xml(documents.append("</documents>").toString());
        });
        // the ePub builder's product info (BuilderDefinitionFetcher): the catalogue product's document, without files
        server.route(XML + "product_info", call -> {
            StringBuilder documents = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<documents>");
            for (long id : ids(call.param("productIds"))) {
                JSONObject product = catalogue.product(id);
                if (product != null) document(documents, catalogue, product).append("</document>");
            }
            call.xml(documents.append("</documents>").toString());
        });
        server.route(XML + "product_updates", call -> {
            JSONArray updateable = new JSONArray();
            JSONArray installed = call.json().optJSONArray("installed_products");
            for (int i = 0; installed != null && i < installed.length(); i++) {
                long id = installed.getJSONObject(i).optLong("product");
                JSONObject product = catalogue.product(id);
                StoreApi.owned.add(id);
                if (product != null && product.optLong("buildTimestamp") > installed.getJSONObject(i).optLong("timestamp")) updateable.put(id);
            }
            call.json(new JSONObject().put("updateable_products", updateable));
        });
        server.route(StoreApi.P + "library", call -> {
            AccountApi.Account user = AccountApi.account(call);
            JSONArray products = new JSONArray();
            for (long id : StoreApi.owned) products.put(new JSONObject().put("id", id));
            call.json(new JSONObject().put("products", products).put("subscriptions", new JSONArray())
                    .put("generated", Instant.now().toString()).put("account", new JSONObject().put("id", user == null ? 0 : user.id)));
        });
        server.route(StoreApi.P + "library_details/", call -> {
            JSONArray results = new JSONArray();
            for (long id : StoreApi.ids(call.rest())) {
                JSONObject product = catalogue.product(id);
                if (product == null) continue;
                JSONArray authors = new JSONArray();
                JSONArray entries = product.optJSONArray("authors");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    authors.put(new JSONObject().put("id", entries.getJSONObject(i).getLong("id")).put("firstName", "")
                            .put("lastName", entries.getJSONObject(i).getString("name")));
                }
                JSONArray categories = new JSONArray();
                for (long category : StubServer.longs(product.optJSONArray("categories"))) {
                    categories.put(new JSONObject().put("id", category).put("name", catalogue.categoryTitle(category)));
                }
                results.put(new JSONObject().put("productId", id).put("productForm", product.getString("productForm"))
                        .put("title", product.getString("title")).put("abbreviatedTitle", product.optString("abbreviatedTitle"))
                        .put("hiddenInLibrary", false).put("bundledIds", new JSONArray()).put("publisher", product.getJSONObject("publisher"))
                        .put("authors", authors).put("categories", categories));
            }
            call.json(new JSONObject().put("product_results", results));
        });
        // the DRM licence: its certificate is a placeholder, so no manifest is ever given
        server.route(StoreApi.P + "product_manifest", call -> call.reply(403, "text/plain", "refused"));
    }

    /** A product's store document up to its files (BookProduct): id, type, names, resource type, publisher, authors, categories. */
    private static StringBuilder document(StringBuilder documents, Catalogue catalogue, JSONObject product) throws Exception {
        documents.append("<document><primaryProductId>").append(product.getLong("productId")).append("</primaryProductId>")
                .append("<documentType>").append("audio".equals(product.getString("productForm")) ? "audio" : "eText").append("</documentType>")
                .append("<name>").append(Otpub.escape(product.getString("title"))).append("</name>")
                .append("<abbrName>").append(Otpub.escape(product.optString("abbreviatedTitle"))).append("</abbrName>");
        if (product.has("resourceType")) documents.append("<resourceTypeFlags>").append(Otpub.escape(product.getString("resourceType"))).append("</resourceTypeFlags>");
        documents.append("<publisher><id>").append(product.getJSONObject("publisher").getLong("id")).append("</id><name>")
                .append(Otpub.escape(product.getJSONObject("publisher").getString("name"))).append("</name></publisher><authors>");
        JSONArray authors = product.optJSONArray("authors");
        for (int i = 0; authors != null && i < authors.length(); i++) {
            documents.append("<author><id>").append(authors.getJSONObject(i).getLong("id")).append("</id><firstName></firstName><lastName>")
                    .append(Otpub.escape(authors.getJSONObject(i).getString("name"))).append("</lastName></author>");
        }
        documents.append("</authors><categories>");
        for (long category : StubServer.longs(product.optJSONArray("categories"))) {
            documents.append("<category><storeId>").append(category).append("</storeId><name>").append(Otpub.escape(catalogue.categoryTitle(category))).append("</name></category>");
        }
        return documents.append("</categories>");
    }

    static List<Long> ids(String csv) {
        return StoreApi.ids(csv == null ? "" : csv);
    }
}
