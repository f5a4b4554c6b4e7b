package quabevio.melvovio.fragments.urltest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseEditText
import quabevio.melvovio.util.url.UrlUtil

/**
 * OTURLTestAdapter uses this array for both its item count and its per-position binding. The
 * entries vary the path segments and query strings, including percent-encoded query values, so
 * each form can be tried with one tap.
 */
internal val URLS = arrayOf(
    "melvovio://product/16583", "melvovio://product/17320",
    "melvovio://change_setting/scroll/vertical", "melvovio://change_setting/scroll/horizontal",
    "melvovio://change_setting/theme/dark", "melvovio://change_setting/theme/default", "melvovio://settings",
    "melvovio://settings/fonts", "melvovio://settings/colors", "melvovio://store/product/16583",
    "melvovio://store/product/16583?myKey=myValue", "melvovio://store/subscription",
    "melvovio://store/subscription/63659", "melvovio://store/subscription/learn_more/nkjv",
    "melvovio://store/storeUrl", "melvovio://store/storeUrl?myKey=myValue",
    "melvovio://store/storeUrl/cat/300", "melvovio://store/storeUrl/cat/300?list=study_bibles",
    "melvovio://store/cat/300", "melvovio://store/cat/300?list=study_bibles", "melvovio://store/author/497",
    "melvovio://store/author/497?myKey=myValue", "melvovio://store/publisher/11",
    "melvovio://store/publisher/11?myKey=myValue",
    "melvovio://store/storeUrl/giveaway/promo_code=marktptaudiotest2021test",
    "melvovio://store/storeUrl/giveaway/promo_code=spurgeonpsalmfeb2021test",
    "melvovio://store/storeUrl/giveaway/promo_code=spurgeonpsalmfeb2021test?myKey=myValue",
    "melvovio://bible/romans.8.8", "melvovio://bible/45.8.8", "melvovio://mystuff/messages",
    "melvovio://mystuff/notes", "melvovio://mystuff/history", "melvovio://mystuff/help",
    "melvovio://mystuff/messages/10000897", "melvovio://mystuff/readingplans",
    "melvovio://mystuff/readingplans/featured", "melvovio://mystuff/readingplans/myplans",
    "melvovio://mystuff/readingplans/categories", "melvovio://mystuff/readingplans/984322104",
    "melvovio://library", "melvovio://library/all", "melvovio://library/recents",
    "melvovio://library/favorites", "melvovio://library/categories", "melvovio://library/recommended",
    "melvovio://lookup/jesus", "melvovio://search/bethlehem", "melvovio://search/bethlehem/esv",
    "melvovio://search/bethlehem/17562", "melvovio://verseguide/45.8.28",
    "melvovio://verseguide/3.2.1-3.2.10", "melvovio://splitwindow", "melvovio://splitwindow/product",
    "melvovio://splitwindow/notes", "melvovio://splitwindow/resourceguide",
    "melvovio://splitwindow/product/17562", "melvovio://login", "melvovio://login/new", "melvovio://votd",
    "melvovio://votd/7.28", "melvovio://votd/7.28.17562",
    "melvovio://messaging/funnel?id=2&value=true&message=We%20just%20toggled%20your%20funnel%20to%20True",
    "melvovio://messaging/funnel?id=2&value=false&message=We%20just%20toggled%20your%20funnel%20to%20False",
    "melvovio://contact_support?diagnostics=false", "melvovio://contact_support?diagnostics=true"
)

class OTURLTestFragment : Fragment() {

    private lateinit var urlUtil: UrlUtil
    private lateinit var url_execute_button: BaseButton
    private lateinit var url_edit_text: BaseEditText
    private lateinit var url_recycler_view: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireActivity throws if the fragment is not attached; in onCreate it is attached, so
        // UrlUtil receives the hosting activity.
        urlUtil = UrlUtil(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ot_url_testing, container, false)
    }

    override fun onDestroy() {
        // This pairs with the onCreate that built UrlUtil. It runs in onDestroy rather than when
        // the view is torn down, so the reference lasts for the whole fragment lifetime.
        urlUtil.contextRef.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each id must exist in fragment_ot_url_testing with the declared view type, or the
        // assignment fails.
        url_execute_button = view.findViewById(R.id.url_execute_button)
        url_edit_text = view.findViewById(R.id.url_edit_text)
        url_recycler_view = view.findViewById(R.id.url_recycler_view)

        // The click goes through the companion's static method, which receives this fragment so it
        // can reach the private fields.
        url_execute_button.setOnClickListener { v -> onExecuteButtonClick(this, v) }

        url_recycler_view.apply {
            layoutManager = LinearLayoutManager(activity)
            // The adapter's listener is typed to return Any, hence the explicit Unit. Tapped rows
            // go through the same handleCustomUrl as typed URLs.
            adapter = OTURLTestAdapter { url ->
                urlUtil.handleCustomUrl(url)
                Unit
            }
        }
    }

    companion object {
        /** The execute button runs the typed URL. */
        @JvmStatic
        fun onExecuteButtonClick(fragment: OTURLTestFragment, v: View) {
            val urlEditText = fragment.url_edit_text
            val url = urlEditText.text
            // The field is read when the click happens, and toString copies its editable text into
            // a plain String. No trimming or validation happens before handleCustomUrl gets it.
            fragment.urlUtil.handleCustomUrl(url.toString())
        }
    }
}
