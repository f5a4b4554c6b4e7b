/*
 * Describes a Bible bundled with the app for the first-run screen, keyed by a fixed product id and
 * optionally backed by a LibraryProduct. The init block fixes the title, the audio flag and
 * whether the user may deselect it. Per-id tables supply fallback titles, descriptions, a sample
 * verse and bundled covers.
 */
package quabevio.melvovio.firstRun.models

import quabevio.melvovio.R
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import unnamed.LibraryProduct

class BuiltInFirstRunBible(override val productId: Long, doc: LibraryProduct?): BaseFirstRunBible() {
    override val allowDeselect: Boolean
    override val title: String
    override val isAudio: Boolean

    /**
     * Used only when no library document is present; unknown ids give an empty string.
     */
    private fun getTitleForBuildInProductId(): String {
        return when(this.productId) {
            16663L -> "Reina Valera 1960"
            16648L -> "Almeida Revista e Atualizada"
            16633L -> "New King James Version"
            17562L -> "New International Version"
            16615L -> "King James Version"
            16703L -> "New Living Translation"
            41107L -> "Christian Standard Bible"
            16583L -> "English Standard Version"
            27783L -> "KJV Audio Bible"
            else -> ""
        }
    }

    /**
     * Only six ids have a description; 16663, 16648, 27783 and any other id get an empty string.
     */
    fun getBibleDescriptionForBuiltInProductId(): String {
        return when(this.productId) {
            16633L -> "A modern, word-for-word translation that is heavily influenced by the King James Version, but which updates archaic words and expressions for improved readability."
            17562L -> "A modern, phrase-by-phrase translation that focuses on the meaning of words in context."
            16615L -> "A classic, older translation that generally renders the text on a word-by-word basis.  It is known for its use of now-archaic words such as “thee” and “thou”."
            16703L -> "A modern, thought-for-thought translation that focuses on the overall message of the original text."
            41107L -> "A modern translation that attempts to optimally balance word-for-word rendering of the text with clarity and readability."
            16583L -> "A modern, essentially literal translation. It generally renders the text on a word-by-word basis, though sometimes switches to a phrase-by-phrase translation to improve readability."
            else -> ""
        }
    }

    /**
     * The same reference for every id, matching the passage from getBibleVerseForBuiltInProductId,
     * which covers the same six ids.
     */
    fun getBibleVerseRefForBuiltInProductId() = "Psalm 23:4"

    fun getBibleVerseForBuiltInProductId(): String {
        return when(this.productId) {
            16633L -> "Yea, though I walk through the valley of the shadow of death, I will fear no evil; For You are with me; Your rod and Your staff, they comfort me."
            17562L -> "Even though I walk through the darkest valley, I will fear no evil, for you are with me; your rod and your staff, they comfort me."
            16615L -> "Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me."
            16703L -> "Even when I walk through the darkest valley, I will not be afraid, for you are close beside me. Your rod and your staff protect and comfort me."
            41107L -> "Even when I go through the darkest valley, I fear no danger, for you are with me; your rod and your staff — they comfort me."
            16583L -> "Even though I walk through the valley of the shadow of death, I will fear no evil, for you are with me; your rod and your staff, they comfort me."
            else -> ""
        }
    }

    /**
     * Ids with a bundled drawable always use it, even when a document exists. Other ids use the
     * document's cover data, or the generic missing-cover drawable when there is no document or
     * cover. The type is Any because it may be a resource id or the cover's source data.
     */
    override val getThumbnailData: Any
        get() {
            return when (productId) {
                16663L -> return R.drawable.rv60
                16648L -> return R.drawable.ara
                16633L -> return R.drawable.nkjv
                17562L -> return R.drawable.niv
                16615L -> return R.drawable.kjv
                16583L -> return R.drawable.esv
                27783L -> return R.drawable.kjv_audio
                16703L -> return R.drawable.nlt
                41107L -> return R.drawable.csb
                else -> return doc?.getCoverImage()?.GetSourceData() ?: R.drawable.generic_missing_book_cover
            }
        }

    init {
        // Deselecting is allowed in the free app or when there is no library document; the paid
        // app with a document for 16615 gets false.
        this.allowDeselect = (FirstRunUtil.isFreeApplication || doc == null)

        // Runs after the base constructor, so isSelected already exists; a bible that cannot be
        // deselected (one that has a document) starts selected.
        if (!this.allowDeselect) {
            this.isSelected.value = doc != null
        }

        // The document title comes first; with no document, 16663 gives "Reina Valera 1960".
        this.title = doc?.GetTitle() ?: getTitleForBuildInProductId()
        // Audio when the document type is 2 or the id is 27783.
        this.isAudio = (doc?.getDocumentType() == 2)
                || productId == 27783L
    }

    /**
     * Stored so the thumbnail getter can read the document later; the init block above reads the
     * constructor parameter instead.
     */
    val doc: LibraryProduct? = doc

    /**
     * Only 27783 links a text product; every other id returns an empty list.
     */
    override val relatedTextProducts: List<Long>
        get() {
            return if (this.productId == 27783L) {      //kjv audio bible
                listOf(16615)                           //link kjv text
            }
            else {
                listOf()
            }
        }
}
