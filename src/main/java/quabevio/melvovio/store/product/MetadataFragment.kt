/*
 * Shows a product's publisher, authors or narrators, abridgement and audio length in text views
 * inflated from the metadata layout. onViewCreated binds every view first, then loadFinished
 * stores a ProductDetail and calls updateUI, which picks the rows to show and fills them from that
 * detail. Audio products get narrators, length and the abridgement label. Other products get
 * authors and hide those rows. Language and release date rows are hidden every time.
 */
package quabevio.melvovio.store.product

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.store.data.ProductDetail
import java.util.Locale

class MetadataFragment : Fragment() {
    /**
     * Null until loadFinished stores a detail; updateUI reads it to choose which rows are visible.
     */
    var mProductDetail: ProductDetail? = null
    /**
     * Each view field is bound in onViewCreated; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPublisher: TextView
    private lateinit var mReleaseDate: TextView
    private lateinit var mNarratorLabel: TextView
    private lateinit var mUnabridged: TextView
    private lateinit var mLength: TextView
    private lateinit var mLanguageLabel: TextView
    private lateinit var mPublisherLabel: TextView
    private lateinit var mLengthLabel: TextView
    private lateinit var mLanguage: TextView
    private lateinit var mReleaseDateLabel: TextView

    /**
     * updates authors text
     */
    private fun updateAuthorsText() {
        val authors = mProductDetail?.authors
        // The label is built even for a null or empty list; the row is hidden afterwards in that
        // case.
        val authorLabel = LibraryUtil.createAuthorLabel(authors)
        val prefix = getString(R.string.store_authors_colon)
        val fullLabel = "$prefix $authorLabel"
        val spannableStringBuilder = SpannableStringBuilder(fullLabel)
        // Only indexes 0 until prefix.length are bold, so with an 8-character prefix the space at
        // index 8 and the names stay regular; EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge from turning bold.
        spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Authors go into the same view that updateNarratorsText fills; updateUI calls only one of
        // the two, chosen by isAudio.
        mNarratorLabel.text = spannableStringBuilder
        // Hiding on a null or empty list keeps a bare prefix with no names from showing.
        mNarratorLabel.visibility = if (authors.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * updates audio narrator text
     */
    private fun updateNarratorsText() {
        val narrators = mProductDetail?.narrators
        val narratorLabel = LibraryUtil.createAuthorLabel(narrators)
        val prefix = getString(R.string.library_narrated_by)
        val fullLabel = "$prefix $narratorLabel"
        val spannableStringBuilder = SpannableStringBuilder(fullLabel)
        // Same bolding rule as for authors: only the prefix characters get the bold span.
        spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mNarratorLabel.text = spannableStringBuilder
    }

    /**
     * updates ui with passed in product detail data
     */
    @SuppressLint("DefaultLocale")
    private fun updateUI() {
        // put in the publisher info
        if (mProductDetail != null && mProductDetail!!.publisher != null) {
            mPublisher.text = mProductDetail?.publisher
            mPublisher.visibility = View.VISIBLE
            mPublisherLabel.visibility = View.VISIBLE
        } else {
            mPublisher.visibility = View.GONE
            mPublisherLabel.visibility = View.GONE
        }

        // put in the abridged/unabridged label
        val id: Int = if (mProductDetail!!.isAbridged) R.string.abridged else R.string.unabridged
        mUnabridged.setText(id)

        // if it's audio, then put in the narrator and length
        if (mProductDetail != null && mProductDetail!!.isAudio) {
            updateNarratorsText()
            mLengthLabel.visibility = View.VISIBLE
            mLength.visibility = View.VISIBLE
            // A null audioDuration is passed as 0 and shows as 00:00:00.
            mLength.text = formatLength(if (mProductDetail?.audioDuration != null) mProductDetail!!.audioDuration!!.toLong() else 0)
            mUnabridged.visibility = View.VISIBLE
        } else {
            updateAuthorsText()
            mLengthLabel.visibility = View.GONE
            mLength.visibility = View.GONE
            mUnabridged.visibility = View.GONE
        }

        // language and release date are not displayed
        mLanguageLabel.visibility = View.GONE
        mLanguage.visibility = View.GONE
        mReleaseDateLabel.visibility = View.GONE
        mReleaseDate.visibility = View.GONE

    }

    /**
     * Takes milliseconds and splits them into hours, minutes and seconds: 3,725,000 ms gives 3725
     * s, so seconds 5, 62 total minutes, minutes 2, hours 1, shown as 01:02:05.
     */
    private fun formatLength(length: Long): String {
        val totalSeconds = length / 1000
        val seconds = totalSeconds % 60
        val totalMinutes = totalSeconds / 60
        val minutes = totalMinutes % 60
        val hours = totalMinutes / 60
        // %02d pads to at least two digits but does not cap hours, so 100 hours prints as
        // 100:00:00; the default locale decides the digits.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Must run after onViewCreated, since updateUI writes to the bound views; each call replaces
     * the stored detail and refreshes every row.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        updateUI()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_metadata, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each cast throws ClassCastException if the view found for that id is not a TextView.
        mPublisher = view.findViewById<View>(R.id.publisher_name) as TextView
        mPublisherLabel = view.findViewById<View>(R.id.publisher_label) as TextView
        mNarratorLabel = view.findViewById<View>(R.id.narrator_label) as TextView
        mLengthLabel = view.findViewById<View>(R.id.length_label) as TextView
        mLength = view.findViewById<View>(R.id.length_name) as TextView
        mUnabridged = view.findViewById<View>(R.id.unabridged_label) as TextView
        mReleaseDateLabel = view.findViewById<View>(R.id.release_date_label) as TextView
        mReleaseDate = view.findViewById<View>(R.id.release_date_name) as TextView
        mLanguageLabel = view.findViewById<View>(R.id.language_label) as TextView
        mLanguage = view.findViewById<View>(R.id.language_name) as TextView
    }
}
