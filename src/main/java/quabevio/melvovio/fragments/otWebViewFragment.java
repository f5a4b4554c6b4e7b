/*
 * Shows a web page inside the app. The URL comes from the hosting activity's intent extras,
 * JavaScript is enabled, and link navigation stays in the same WebView. A spinner overlays the
 * page while it loads, and the title bar shows the URL once loading finishes. A Do Not Track
 * header is set from the stored analytics consent. Back steps through page history before popping
 * the fragment.
 */
package quabevio.melvovio.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.HashMap;

import unnamed.ConsentManager;

public class otWebViewFragment extends OTFragment
{
    String mUrl;
    WebView mWebView;
    TextView mTitleTextView;

    RelativeLayout mSpinner;
    private void addSpinnerView( RelativeLayout bg)
    {
        LayoutInflater inflater = LayoutInflater.from(bg.getContext());
        // Inflated without a parent and then added, so the spinner sits on top of the web layout
        // as its last child.
        mSpinner = (RelativeLayout)inflater.inflate(R.layout.te_spinner, null);
        bg.addView(mSpinner);
    }


    // Intent extra key holding the URL to load.
    public static String key = "URL";


    @Override
    public RelativeLayout getOverrideToolBar()
    {
        return null;
    }

    @Override
    public void reset()
    {

    }

    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.layout_web_fragment, container, false);

        TextView titleTextView = (TextView) rl.findViewById(R.id.title_text_view);
        mTitleTextView = titleTextView;

        mWebView = (WebView) rl.findViewById(R.id.webview);

        // Read from the activity's intent, not from getArguments, so the host activity must have
        // been started with the URL extra; a missing extras bundle makes the next line throw.
        Bundle args = requireActivity().getIntent().getExtras();

        mUrl = args.getString(key);

        // Enable Javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDisplayZoomControls(true);

        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                // These null checks cover callbacks that arrive before addSpinnerView runs,
                // because loading starts before the spinner is added.
                if ( mSpinner != null )
                {
                    mSpinner.setVisibility(View.INVISIBLE);
                }
                if ( mTitleTextView != null )
                {
                    mTitleTextView.setText(url);
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if ( mSpinner != null )
                {
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loads every link in this same view instead of handing it to another app.
                view.loadUrl(url);
                return false;
            }

        });

        // THis is the google analytics opt-in.
        int consentStatus = ConsentManager.getInstance().getConsentStatus("google_analytics");
        final HashMap<String, String> headers = new HashMap<>();

        // DNT: 1 -- do not track
        // DNT: 0 -- user allows tracking
        String DNT = (int)consentStatus == 2? "0":"1";
        headers.put("DNT", DNT);
        // The header goes only with this first request; later loads through loadUrl(url) in the
        // client above carry no extra headers.
        mWebView.loadUrl(mUrl, headers);

        addSpinnerView(rl);

        wrapper = new otFragmentViewWrapper(getActivity(), this);

        wrapper.addView(rl);

        return (View) wrapper;
    }

    public void onBackPressed()
    {
        // If the user followed a link inside the page, step back through the page's history first.
        if ( mWebView.canGoBack() )
        {
            mWebView.goBack();
        }
        else
        {
            // With no page history left, the host pops this fragment.
            getContainer().pop(this);
        }
    }
}
