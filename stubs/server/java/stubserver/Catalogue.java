/*
 * Stand-in (stubs/server): the stand-in server's data, read from the files of stubs/server/data.
 * catalogue.json holds the products (productId, title, productForm, prices, authors, publisher,
 * categories, description, text, ...) and the categories; other files are read by name.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Catalogue {
    private final File dir;
    private final JSONObject catalogue;

    Catalogue(File dir) throws Exception {
        this.dir = dir;
        catalogue = new JSONObject(text("catalogue.json"));
    }

    /** The whole catalogue.json. */
    public JSONObject root() {
        return catalogue;
    }

    /** Every product of the catalogue, in its order. */
    public List<JSONObject> products() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray products = catalogue.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) out.add(products.optJSONObject(i));
        return out;
    }

    /** The product with [productId], or null. */
    public JSONObject product(long productId) {
        for (JSONObject product : products()) if (product.optLong("productId") == productId) return product;
        return null;
    }

    /** The title of the category with [id], or "". */
    public String categoryTitle(long id) {
        JSONArray categories = catalogue.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            if (categories.optJSONObject(i).optLong("id") == id) return categories.optJSONObject(i).optString("title");
        }
        return "";
    }

    /** A data file's text (stubs/server/data/[name]). */
    public String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** A data file read as a JSON object. */
    public JSONObject json(String name) throws Exception {
        return new JSONObject(text(name));
    }
}
