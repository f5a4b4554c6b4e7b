/*
 * Stand-in (stubs/server): the store's JSON (/store/br5/app/json/store/...: interests, the first run's
 * Bibles, product lists and pages, home, banner, categories, search, related content, purchased, wish list, giveaways,
 * purchase validation, subscriptions), the covers (and the ePub builder's, images40) and the e-book samples, answered from catalogue.json,
 * subscriptions.json and what the app registered in this run.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the store's JSON routes under P, plus cover images and sample ZIPs. Answers are built
 * from the catalogue and from two in-memory sets: the static owned set, which sets owns_product
 * and fills the purchased list, and wishList, which the modify_wishlist routes change. register
 * must run before any request, because it sets the catalogue field that the handlers and helpers
 * read. List routes go through select, which keeps the products whose productForm is in the
 * productForms parameter and that pass a Filter, then shapes each one with listing. Product pages
 * extend listing through detail, whose recommended list holds the other products with the same
 * categories in the same order.
 */
final class StoreApi implements StubServer.Area {
    static final String P = "/store/br5/app/json/store/";
    static final String STORE = "https://www.readingapp.example" + P;

    /** The products that the app registered (register_products) or reported installed (product_updates) in this run. */
    static final Set<Long> owned = ConcurrentHashMap.newKeySet();
    private final Set<Long> wishList = ConcurrentHashMap.newKeySet();
    private Catalogue catalogue;

    @Override
    public void register(StubServer server) {
        catalogue = server.catalogue;
        server.route(P + "first_run_interests", call -> call.json(new JSONObject().put("interests", catalogue.root().getJSONArray("interests"))));
        server.route(P + "need_interests", call -> call.json(new JSONObject().put("need_interests", false)));
        server.route(P + "first_run_bible_list", call -> call.json(listPage("Choose Your Bibles", select(call, p -> p.optBoolean("firstRun")))));
        server.route(P + "product_set/", call -> {
            List<Long> ids = ids(call.rest());
            call.json(listPage("", select(call, p -> ids.contains(p.getLong("productId")))));
        });
        server.route(P + "product/", call -> {
            JSONObject product = catalogue.product(ids(call.rest()).get(0));
            if (product == null) call.reply(404, "application/json", "{}");
            else call.json(detail(product));
        });
        server.route(P + "products", call -> {
            JSONArray details = new JSONArray();
            for (JSONObject product : catalogue.products()) details.put(detail(product));
            call.json(new JSONObject().put("product_results", details));
        });
        server.route(P + "home", call -> call.json(home()));
        server.route(P + "banner", call -> call.json(new JSONObject().put("title", "Free Bibles to download")
                .put("url", STORE + "cat/1").put("style", "default")));
        server.route(P + "featured_categories", call -> {
            JSONArray categories = new JSONArray();
            for (JSONObject category : categories()) {
                categories.put(new JSONObject().put("title", category.getString("title")).put("url", STORE + "cat/" + category.getLong("id")));
            }
            call.json(new JSONObject().put("categories", categories));
        });
        server.route(P + "cat/", call -> {
            long id = ids(call.rest()).isEmpty() ? 0 : ids(call.rest()).get(0);
            String author = call.param("author");
            String publisher = call.param("pub");
            String title = author != null || publisher != null ? "" : catalogue.categoryTitle(id);
            call.json(listPage(title, select(call, p -> author != null ? hasId(p.optJSONArray("authors"), author)
                    : publisher != null ? String.valueOf(p.getJSONObject("publisher").getLong("id")).equals(publisher)
                    : StubServer.longs(p.optJSONArray("categories")).contains(id))));
        });
        server.route(P + "search", call -> {
            String query = call.param("q") == null ? "" : call.param("q").trim().toLowerCase(Locale.ROOT);
            call.json(listPage("Search", select(call, p -> !query.isEmpty() && (p.getString("title").toLowerCase(Locale.ROOT).contains(query)
                    || authorNames(p).toLowerCase(Locale.ROOT).contains(query)))));
        });
        // the resource guide's "Get more" links (related_content[/contentClassIds/8,108 ...]): the books of a resource type
        server.route(P + "related_content", call -> call.json(listPage("Related Content", select(call, p -> p.has("resourceType")))));
        // the purchased list names one page; only the pages' products are shown
        server.route(P + "purchased", call -> {
            JSONObject page = listPage("Purchased", select(call, p -> owned.contains(p.getLong("productId"))));
            if (call.param("page") == null) page.put("pages", new JSONArray().put("https://www.bookstore.example" + P + "purchased?page=1"));
            call.json(page);
        });
        server.route(P + "user_wishlists", call -> call.json(new JSONObject().put("lists", new JSONArray()
                .put(new JSONObject().put("list_id", 1).put("title", "Wish List").put("contents_url", STORE + "wishlist_contents/1")))));
        server.route(P + "wishlist_contents/", call -> call.json(listPage("Wish List", select(call, p -> wishList.contains(p.getLong("productId"))))));
        server.route(P + "modify_wishlist/add", call -> wishList.add(Long.parseLong(call.param("productId"))));
        server.route(P + "modify_wishlist/remove", call -> wishList.remove(Long.parseLong(call.param("productId"))));
        server.route(P + "giveaway/", call -> {
            String code = call.rest().replaceFirst("^code=", "");
            JSONObject giveaways = catalogue.root().optJSONObject("giveaways");
            JSONObject product = giveaways != null && giveaways.has(code) ? catalogue.product(giveaways.getLong(code)) : null;
            if (product == null) {
                call.reply(404, "application/json", new JSONObject().put("error", "Unknown giveaway code").toString());
                return;
            }
            call.json(new JSONObject().put("product", detail(product))
                    .put("disclaimer", new JSONObject().put("text", "Free for a limited time.").put("hyperlinks", new JSONArray())));
        });
        // billing stays unpaid: no Play purchase is valid here
        server.route(P + "validate_google_in_app_purchase", call -> call.json(new JSONObject().put("status", "invalid")));
        server.route(P + "subscriptions_available", call -> {
            JSONArray available = new JSONArray(), subscriptions = catalogue.json("subscriptions.json").getJSONArray("subscriptions");
            for (int i = 0; i < subscriptions.length(); i++) {
                JSONObject subscription = subscriptions.getJSONObject(i);
                available.put(new JSONObject().put("subscriptionProductId", subscription.getLong("subscriptionProductId")).put("ids", subscription.getJSONArray("ids")));
            }
            call.json(available);
        });
        // the marketing feed offers each subscription under its flavor, with its one base plan
        server.route(P + "first_run_subscriptions", call -> {
            JSONObject feed = catalogue.json("subscriptions.json").getJSONObject("feed");
            JSONArray subscriptions = catalogue.json("subscriptions.json").getJSONArray("subscriptions");
            for (int i = 0; i < subscriptions.length(); i++) {
                JSONObject subscription = subscriptions.getJSONObject(i);
                feed.getJSONArray("billingIds").put(new JSONObject().put("flavor", subscription.getString("flavor"))
                        .put("title", subscription.getString("title")).put("subscriptionProductId", subscription.getLong("subscriptionProductId"))
                        .put("ids", new JSONArray().put(subscription.getLong("basePlanId"))).put("defaultBillingId", subscription.getLong("basePlanId"))
                        .put("sections", subscription.getJSONArray("sections")));
            }
            call.json(feed);
        });
        server.route("/images/covers/", call -> call.reply(200, "image/png", StubServer.placeholderPng(60, 90, 0x3F6E9A)));
        // the ePub builder's cover (images40/<id>.jpg): a catalogue product's cover, as the other covers
        server.route("/store/images40/", call -> {
            List<Long> id = ids(call.rest().replaceFirst("\\.jpg$", ""));
            if (id.isEmpty() || catalogue.product(id.get(0)) == null) call.reply(404, "text/plain", "no such product");
            else call.reply(200, "image/png", StubServer.placeholderPng(60, 90, 0x3F6E9A));
        });
        server.route("/samples/", call -> {
            JSONObject product = catalogue.product(ids(call.rest().replaceFirst("\\.zip$", "")).get(0));
            call.reply(200, "application/zip", sample(product, catalogue.text(product.getString("text"))));
        });
    }

    interface Filter {
        boolean test(JSONObject product) throws Exception;
    }

    /** The catalogue's products that [filter] takes, as list entries, of the forms the request names. */
    private JSONArray select(StubServer.Call call, Filter filter) throws Exception {
        String forms = call.param("productForms");
        JSONArray out = new JSONArray();
        for (JSONObject product : catalogue.products()) {
            if (forms != null && !Arrays.asList(forms.split(",")).contains(product.getString("productForm"))) continue;
            if (filter.test(product)) out.put(listing(product));
        }
        return out;
    }

    /** A product as the store's lists give it (store/data/Product.java). */
    JSONObject listing(JSONObject product) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : List.of("productId", "title", "subtitle", "productForm", "list_price", "our_price", "isFree",
                "bundledIds", "textProductIds", "audioProductIds")) {
            if (product.has(key)) out.put(key, product.get(key));
        }
        out.put("is_available", true);
        out.put("owns_product", owned.contains(product.getLong("productId")));
        out.put("authors", authors(product));
        return out;
    }

    /** The product's authors as [{name}]. */
    static JSONArray authors(JSONObject product) throws Exception {
        JSONArray authors = new JSONArray();
        JSONArray entries = product.optJSONArray("authors");
        for (int i = 0; entries != null && i < entries.length(); i++) authors.put(new JSONObject().put("name", entries.getJSONObject(i).getString("name")));
        return authors;
    }

    /** A product's page (StoreUtils.parseProductDetail). */
    JSONObject detail(JSONObject product) throws Exception {
        JSONObject out = listing(product);
        out.put("description", product.getString("description"));
        out.put("publisher", product.getJSONObject("publisher"));
        out.put("editionType", "UBR");
        if (product.has("text")) out.put("sample_url", "https://www.bookstore.example/samples/" + product.getLong("productId") + ".zip");
        JSONArray recommended = new JSONArray();
        for (JSONObject other : catalogue.products()) {
            if (other != product && StubServer.longs(other.optJSONArray("categories")).equals(StubServer.longs(product.optJSONArray("categories")))) {
                recommended.put(new JSONObject().put("productId", other.getLong("productId")).put("title", other.getString("title"))
                        .put("list_price", other.getString("list_price")).put("productForm", other.getString("productForm")));
            }
        }
        out.put("recommended", recommended);
        return out;
    }

    /** The store home: a carousel of the free products, then one product row per category. */
    private JSONObject home() throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray carousel = new JSONArray();
        for (JSONObject product : catalogue.products()) {
            if (product.optBoolean("isFree") && carousel.length() < 3) {
                carousel.put(new JSONObject().put("image_url", "https://cdn.bookshop.example/images/covers/" + product.getLong("productId") + ".jpg")
                        .put("target", "melvovio://store/product/" + product.getLong("productId")));
            }
        }
        rows.put(new JSONObject().put("type", "carousel").put("items", carousel));
        for (JSONObject category : categories()) {
            JSONArray items = new JSONArray();
            for (JSONObject product : catalogue.products()) {
                if (StubServer.longs(product.optJSONArray("categories")).contains(category.getLong("id"))) items.put(listing(product));
            }
            rows.put(new JSONObject().put("type", "product_list").put("title", category.getString("title"))
                    .put("see_all_target", "melvovio://store/cat/" + category.getLong("id")).put("items", items));
        }
        return new JSONObject().put("rows", rows);
    }

    private List<JSONObject> categories() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray categories = catalogue.root().optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) out.add(categories.optJSONObject(i));
        return out;
    }

    private static boolean hasId(JSONArray entries, String id) {
        for (int i = 0; entries != null && i < entries.length(); i++) if (String.valueOf(entries.optJSONObject(i).optLong("id")).equals(id)) return true;
        return false;
    }

    static String authorNames(JSONObject product) {
        StringBuilder names = new StringBuilder();
        JSONArray entries = product.optJSONArray("authors");
        for (int i = 0; entries != null && i < entries.length(); i++) names.append(entries.optJSONObject(i).optString("name")).append('\n');
        return names.toString();
    }

    /** The ids of "16583", "16583,17562" or "16583?opts". */
    static List<Long> ids(String text) {
        List<Long> out = new ArrayList<>();
        for (String part : text.replaceFirst("[?/].*$", "").split(",")) {
            if (part.trim().matches("\\d+")) out.add(Long.parseLong(part.trim()));
        }
        return out;
    }

    /** A list page (StoreUtils.requestContent): title, pages, product_results. */
    static JSONObject listPage(String title, JSONArray products) throws Exception {
        return new JSONObject().put("title", title).put("pages", new JSONArray()).put("product_results", products);
    }

    /** The e-book sample (PreviewUtil): a ZIP whose index.xhtml holds the text's first chapter. */
    static byte[] sample(JSONObject product, String text) throws Exception {
        List<Otpub.Chapter> chapters = Otpub.chapters(text);
        String page = Otpub.xhtml(product.getString("title"), chapters.subList(0, 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Otpub.put(zip, "index.xhtml", page);
        }
        return bytes.toByteArray();
    }
}
