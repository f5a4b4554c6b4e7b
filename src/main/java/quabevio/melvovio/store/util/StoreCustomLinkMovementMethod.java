/*
 * Intercepts finger-up touches on links in a TextView and, when the tapped link points at the
 * store host, opens a product screen or a store product list instead of the default link handling.
 * onTouchEvent maps the touch point to a text offset, finds a URLSpan there and passes its URL to
 * parse. parse splits the URL into scheme, host, path, last segment and query pairs in a
 * UrlBuilder, then picks a screen from the script name and the numeric query values. A true result
 * from parse consumes the touch, and false falls back to LinkMovementMethod.
 */
package quabevio.melvovio.store.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.store.fragments.StoreListFragment;
import quabevio.melvovio.store.product.ProductFragment;

import unnamed.FormatUtils;
import unnamed.MutableText;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.StringUtil;
import unnamed.UrlBuilder;
import unnamed.UrlBuilder2;
import unnamed.ValueHashTable;

public class StoreCustomLinkMovementMethod extends android.text.method.LinkMovementMethod {

    /**
     * Context stored by both constructors; parse uses it to launch OTFragmentActivity and to show
     * the offline toast.
     */
    Context context;

    public StoreCustomLinkMovementMethod(Activity activity) {
        context = activity;
    }

    public StoreCustomLinkMovementMethod(Context activity) {
        context = activity;
    }

    /**
     * Any text Long.parseLong rejects, such as "12a" or a number beyond the long range, yields 0,
     * which callers treat as no id because they only act on values above 0.
     */
    private static long parseId(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        // Only ACTION_UP is inspected, so down and move events, and taps that miss a link, go to
        // the default handling.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: padding is removed and scroll is
            // added, so a tap at y=40 with 10px top padding in a view scrolled by 100 looks up the
            // line at y=130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range at the offset returns the spans covering that character; when
            // spans overlap only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                // When parse declines the URL, the touch goes to LinkMovementMethod. This happens
                // for a non-store link, a missing id, or no network for a product link.
                boolean ret = parse(link[0].getURL());
                if (ret)
                    return true;
                else
                    return super.onTouchEvent(widget, buffer, event);
            } else
                return super.onTouchEvent(widget, buffer, event);
        } else
            return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Returns true only when a screen was launched for the URL; every other case returns false so
     * the caller falls back to default link handling.
     */
    private boolean parse(String url) {

        String lwr_case = url.toLowerCase();

        // The host check is a case-insensitive substring test on the whole URL, and other links
        // are rejected before any parsing.
        if (!lwr_case.contains("www.shop.example"))
            return false;

        OtString ot_url = new OtString(url);
        UrlBuilder builder = new UrlBuilder(false);

        // Each part is cleared before filling, so only values taken from this URL end up in the
        // builder.
        MutableText m_scheme = builder.scheme;
        m_scheme.Clear();

        MutableText m_host = builder.host;
        m_host.Clear();

        MutableText m_path = builder.path;
        m_path.Clear();

        MutableText m_fragment = builder.fragment;
        m_fragment.Clear();

        ValueHashTable m_query = builder.query;
        m_query.clear();

        MutableText m_url = new MutableText(ot_url);
        int idx = FormatUtils.indexOfIgnoreCase(0, m_url.toCachedString(), "://");

        if (idx > -1) {
            //		split off scheme
            m_scheme.assignPrefix(m_url, idx);
            int new_idx = idx + 3;
            m_url.keepSubstring(new_idx, m_url.buffer.length()
                    - new_idx);
        }

        //	split host
        idx = m_url.indexOfChar('/', 0);
        if (idx > -1) {
            if (idx > 0) {
                m_host.assignPrefix(m_url, idx);
                m_url.keepSubstring(idx, m_url.buffer.length()
                        - idx);
            }

            //		split path
            idx =  m_url.lastIndexOfChar('/');
            if (idx > 1) {
                m_path.assignPrefix(m_url, idx);
                int new_idx = idx + 1;
                m_url.keepSubstring(new_idx, m_url.buffer.length()
                        - new_idx);
            } else if (idx == 0)
                m_url.trimLeading("/");
        }


        // The text before '?' becomes the fragment, "product.php" here, and the rest is the query.
        // Without a '?', the whole remainder becomes the fragment and no query pairs are stored.
        idx = m_url.indexOfChar('?', 0);
        if (idx > -1) {

            m_fragment.assignPrefix(m_url, idx);

            //a bare do_download script name gets its .php extension
            if (m_fragment.buffer.length() > 0) {
                if (m_fragment.equalsWithCase("do_download", true)) {
                    m_fragment.appendString(".php");
                }
            }

            int new_idx = idx + 1;
            m_url.keepSubstring(new_idx, m_url.buffer.length() - new_idx);

            //presumably we have a query string
            if (m_url.buffer.length() > 0) {
                // Only pieces that split into exactly two non-empty parts are stored, so
                // "a=1&b=&c&x=1=2" keeps just a=1.
                ObjectList queryParams = StringUtil.fromText(m_url).splitToList('&');
                if (queryParams.items.size() > 0) {

                    int count = queryParams.items.size();

                    for (int i = 0; i < count; i++) {
                        OtString v = (OtString) queryParams.getItem(i);
                        int idx_equals = v.indexOfChar('=', 0);
                        if (idx_equals > -1) {
                            ObjectList keyValue = v.splitByChar('=');
                            if (keyValue.items.size() == 2) {
                                OtString t_field_name = (OtString) keyValue.getItem(0L);
                                OtString t_value = (OtString) keyValue.getItem(1L);
                                if (t_field_name.value.length() > 0) {
                                    if (t_value.value.length() > 0) {
                                        m_query.put(t_field_name, t_value);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else
            m_fragment.assign(m_url);

        // The screen is chosen by searching the lowercased full URL for the script name followed
        // by '?', not by reading the parsed fragment.
        if (lwr_case.contains("product.php?")) {
            //this is a product
            OtString v = builder.getQueryValue("productid");
            if (v == null)
                v = builder.getQueryValue("product_id");
            // "productid" takes priority over "product_id". A non-numeric id is read as 0.
            long prodID = (v == null) ? 0 : parseId(v.value);

            // A zero id returns false. When offline, a toast is shown and false is returned, so
            // the touch still reaches the default handling.
            if (prodID > 0) {
                //open to product
                if (QuabeVioApplication.getInstance().networkConnected()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ProductID", prodID);
                    bundle.putInt("WindowID", 1);
                    bundle.putString("launch_source", "custom_link");
                    OTFragmentActivity.launch(context, quabevio.melvovio.store.product.ProductFragment.class, bundle);
                } else {
                    Toast.makeText(context, context.getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else
                return false;
        } else if (lwr_case.contains("home.php?")) {
            // For the home script, no network check is made before launching a list.
            OtString v = builder.getQueryValue("authorid");
            // All three ids are parsed before any is used. A non-numeric value is read as 0.
            long authorID = (v == null) ? 0 : parseId(v.value);
            v = builder.getQueryValue("cat");
            long categoryID = (v == null) ? 0 : parseId(v.value);
            v = builder.getQueryValue("pub");
            long pubID = (v == null) ? 0 : parseId(v.value);

            // Checks run in a fixed order: author, then category, then publisher. So
            // "home.php?authorid=5&cat=7" opens the author list and ignores cat.
            if (authorID > 0) {
                //open to list of products by this author
                //fixed top-level store category
                long topCategory = 259;
                String url_str = UrlBuilder2.getStoreCategoryUrl(topCategory);
                MutableText m_url_str = new MutableText(url_str);
                // With authorID 5 this appends "?author=5" to the URL for category 259.
                m_url_str.appendFormat("?author=%d", authorID);
                url_str = m_url_str.buffer.toString();

                Bundle bundle = new Bundle();
                bundle.putInt(FragmentTargetContainers.TargetKey, 0);
                bundle.putString("url", url_str);
                bundle.putInt("WindowID", 1);
                OTFragmentActivity.launch(context, quabevio.melvovio.store.fragments.StoreListFragment.class, bundle);
                return true;
            } else if (categoryID > 0) {
                //open to product list

                String url_str = UrlBuilder2.getStoreCategoryUrl(categoryID);

                Bundle bundle = new Bundle();
                bundle.putInt(FragmentTargetContainers.TargetKey, 0);
                bundle.putString("url", url_str);
                bundle.putInt("WindowID", 1);
                OTFragmentActivity.launch(context, quabevio.melvovio.store.fragments.StoreListFragment.class, bundle);
                return true;
            } else if (pubID > 0) {
                //open to list of products by this publisher
                //fixed top-level store category

                long topCategory = 259;
                String url_str = UrlBuilder2.getStoreCategoryUrl(topCategory);
                MutableText m_url_str = new MutableText(url_str);
                m_url_str.appendFormat("?pub=%d", pubID);
                url_str = m_url_str.buffer.toString();

                Bundle bundle = new Bundle();
                bundle.putInt(FragmentTargetContainers.TargetKey, 0);
                bundle.putString("url", url_str);
                bundle.putInt("WindowID", 1);
                OTFragmentActivity.launch(context, quabevio.melvovio.store.fragments.StoreListFragment.class, bundle);
                return true;
            } else
                return false;
        } else
            return false;
        // Reached only after the product screen was launched.
        return true;
    }
}
