/*
 * Downloads the featured store categories in the background with a signed, synchronous POST. It
 * parses the reply's categories array into Category objects, each with a title and url. It never
 * returns null: any failure yields the categories collected so far, which may be none.
 * onStartLoading always forces a load, so a new request is made on each start.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.store.data.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.CancelToken;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.UrlBuilder2;

public class StoreCategoriesLoader extends AsyncTaskLoader<List<Category>> {
    public StoreCategoriesLoader(Context context) {
        super(context);
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public List<Category> loadInBackground() {
        List<Category> categories = new ArrayList<>();
        String categoriesUrl = UrlBuilder2.buildUrl("www.", "store.example", "/store/br5/app/json/store/", "featured_categories");
        ApiClient apiClient = new ApiClient();
        FormBodyBuilder formBuilder = new FormBodyBuilder(true);
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, categoriesUrl, 1);
        request.applyRequest(formBuilder);

        String body = apiClient.sendSync(request, CancelToken.INSTANCE).readString();
        // A null body skips parsing and returns the empty list.
        if(body != null) {
            try {
                JSONObject json = new JSONObject(body);
                JSONArray jsonArray = json.optJSONArray("categories");
                // A reply without a categories array is not treated as an error and also gives an
                // empty list.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws when an element is not an object. The catch then
                        // ends the loop, so entries before it are kept and the ones after it are
                        // lost.
                        JSONObject object = jsonArray.getJSONObject(i);
                        String title = object.optString("title");
                        String url = object.optString("url");
                        if (title != null && url != null) {
                            Category category = new Category(title, url);
                            categories.add(category);
                        }
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }
}
