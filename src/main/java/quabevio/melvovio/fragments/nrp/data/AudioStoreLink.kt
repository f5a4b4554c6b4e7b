/*
 * A selectable entry that opens the store list of an audio-filtered category in a new fragment
 * activity, with tabs hidden.
 */
package quabevio.melvovio.fragments.nrp.data

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreListFragment
import unnamed.UrlBuilder2

/**
 * Passes -1 as the product id and starts unselected.
 */
class AudioStoreLink(context: Context) : PreferredBible(
    context.getString(R.string.dr_list_with_an_audio_bible),
    -1, false
) {
    fun showAudioStoreLink(activity: FragmentActivity) {
        var url: String = UrlBuilder2.getStoreCategoryUrl(262)
        // Appending with '?' relies on the category URL having no query string yet.
        url += "?productForms=audio"

        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, 0)
        b.putString("url", url)
        b.putInt("WindowID", 1)
        b.putBoolean("HIDE_TABS", true)

        OTFragmentActivity.launch(activity, StoreListFragment::class.java, b)
    }
}
