/*
 * Loads one banner through a loader and, if its title and link are usable, reveals the banner and
 * makes it clickable. onCreateView caches the root and title views, then restarts the banner
 * loader. onLoadFinished rejects missing or literal "null" values, asks the callback to show the
 * banner, sets the title and installs a click listener. That listener reaches handleBannerClick
 * through onBannerClick.
 */
package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.R;
import quabevio.melvovio.store.data.Banner;
import quabevio.melvovio.store.loaders.BannerLoader;

import unnamed.ClickDispatcher2;

public class StoreBannerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Banner> {

    public static final int BANNER_LOADER_ID = 103;

    /**
     * Set only by newInstance; when it is null, onLoadFinished returns early and the banner stays
     * hidden.
     */
    private Callback mCallback;

    private View mRootView;
    private TextView mTitleView;

    public static StoreBannerFragment newInstance(Callback callback) {
        StoreBannerFragment fragment = new StoreBannerFragment();
        fragment.setCallback(callback);

        return fragment;
    }

    private void reload() {
        // restartLoader drops any earlier loader with this id, so each call loads the banner
        // afresh.
        LoaderManager.getInstance(this).restartLoader(BANNER_LOADER_ID, new Bundle(), this);
    }

    private void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Loader<Banner> onCreateLoader(int i, @Nullable Bundle bundle) {
        return new BannerLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Banner> loader, Banner banner) {
        // if any of these fields are missing, return and don't set up listener
        if (banner.title == null || banner.url == null ||
                banner.url.equalsIgnoreCase("null") || banner.title.equalsIgnoreCase("null")) {
            return;
        }

        // Leaving the listener unset here also keeps handleBannerClick from ever running with a
        // null callback.
        if (mCallback == null) {
            return;
        }

        final String clickUrl = banner.url;
        mCallback.showBanner();
        mTitleView.setText(banner.title);
        // dispatches to onBannerClick
        mRootView.setOnClickListener(new ClickDispatcher2(this, 1, clickUrl, banner));
    }

    public static void onBannerClick(StoreBannerFragment fragment, String url, Banner banner, View unused) {
        fragment.handleBannerClick(url, banner, unused);
    }

    private void handleBannerClick(String url, Banner banner, View unused) {
        // Example: a banner titled Sale with url u yields {url=u, source_is_banner=true,
        // WindowID=1, Title=Sale}.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("source_is_banner", true);
        args.putInt("WindowID", 1);
        args.putString("Title", banner.title);
        mCallback.bannerClicked(args);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Banner> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.store_banner_fragment, container, false);

        mTitleView = mRootView.findViewById(R.id.banner_message);

        // Runs only after both views are assigned, since onLoadFinished writes to them.
        reload();

        return mRootView;
    }

    public interface Callback {
        void showBanner();
        void bannerClicked(Bundle args);
    }
}
