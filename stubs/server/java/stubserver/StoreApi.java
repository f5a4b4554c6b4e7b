/*
 * Stand-in (stubs/server): the store's JSON (/store/br5/app/json/store/...) and the covers, answered from
 * catalogue.json and from what the app registered in this run.
 */
package stubserver;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class StoreApi implements StubServer.Area {
    static final String P = "/store/br5/app/json/store/";

    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route(P + "first_run_bible_list", call -> {
            JSONArray bibles = new JSONArray();
            for (JSONObject product : server.catalogue.products()) {
                if (product.optBoolean("firstRun")) bibles.put(listing(product));
            }
            call.json(listPage("Choose Your Bibles", bibles));
        });
        server.route("/images/covers/", call -> call.reply(200, "image/png", StubServer.placeholderPng(60, 90, 0x3F6E9A)));
    }

    /** A product as the store's lists give it (store/data/Product.java). */
    JSONObject listing(JSONObject product) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : List.of("productId", "title", "subtitle", "productForm", "list_price", "our_price", "isFree",
                "bundledIds", "textProductIds")) {
            if (product.has(key)) out.put(key, product.get(key));
        }
        out.put("is_available", true);
        out.put("authors", authors(product));
        return out;
    }

    /** The product's author names as [{name}]. */
    static JSONArray authors(JSONObject product) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray names = product.optJSONArray("authors");
        for (int i = 0; names != null && i < names.length(); i++) out.put(new JSONObject().put("name", names.getString(i)));
        return out;
    }

    /** A list page (StoreUtils.requestContent): title, pages, product_results. */
    static JSONObject listPage(String title, JSONArray products) throws Exception {
        return new JSONObject().put("title", title).put("pages", new JSONArray()).put("product_results", products);
    }
}
