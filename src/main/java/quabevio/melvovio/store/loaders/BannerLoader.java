/*
 * Fetches the store banner in the background. It sends a signed POST to the banner endpoint
 * synchronously on the loader thread and turns the title, url and style in the JSON reply into a
 * Banner. onStartLoading always forces a load, so the request runs again on every start.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.store.data.Banner;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.CancelToken;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.MelvoVioAuthHeaders;
import unnamed.UrlBuilder2;

public class BannerLoader extends AsyncTaskLoader<Banner> {
    public BannerLoader(Context context) {
        super(context);
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public Banner loadInBackground() {
        // The localized error text is the fallback title. It is kept only when parsing fails
        // before the title is read.
        String error = getContext().getResources().getString(R.string.error);
        String banner = UrlBuilder2.buildUrl("www.", "store.example", "/store/br5/app/json/store/", "banner");
        ApiClient apiClient = new ApiClient();
        FormBodyBuilder formBuilder = new FormBodyBuilder(true);
        MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, banner, 1);
        request.applyRequest(formBuilder);
        String response = apiClient.sendSync(request, CancelToken.INSTANCE).readString();
        String url = null, style = null;
        try {
            JSONObject json = new JSONObject(response);
            // If the reply parses but has no title, optString yields an empty string, so the title
            // becomes empty rather than the error text.
            error = StringEscapeUtils.unescapeHtml4(json.optString("title"));
            url = json.optString("url");
            style = json.optString("style");
        } catch(JSONException | NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        return new Banner(error, url, style);
    }
}
