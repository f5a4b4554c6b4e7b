/*
 * Declares the data source the verse chooser uses: display preferences offered as flows with
 * matching setters, checks on what kind of product an id names, and suspend lookups that walk
 * reference nodes for a product.
 */
package quabevio.melvovio.common.verseChooser.repos

import android.content.Context
import quabevio.melvovio.common.verseChooser.models.CurrentNavigationNodes
import kotlinx.coroutines.flow.Flow
import unnamed.ReferenceItem

interface IVerseChooserRepo {
    fun isShaded(context: Context): Flow<Boolean>
    fun setIsShaded(context: Context, newValue: Boolean)

    fun isCanonicalOrdering(): Flow<Boolean>
    fun setIsCanonicalOrdering(newValue: Boolean)

    /**
     * Emissions may be null, unlike the one-shot read of the current grid setting below.
     */
    fun isGrid(context: Context): Flow<Boolean?>
    fun isCurrentGrid(context: Context): Boolean
    fun setIsGrid(context: Context, newValue: Boolean)

    suspend fun isBible(productId: Long): Boolean
    suspend fun isDictionary(productId: Long): Boolean

    fun isAllowedGrid(productId: Long, windowId: Int): Boolean

    /**
     * A null result means no position was found, and the audio view model loads state only when
     * this is non-null.
     */
    suspend fun getReferenceFromAudioPlayer(parentNode: ReferenceItem?, productId: Long): CurrentNavigationNodes?
    suspend fun getReferenceFromWindow(parentNode: ReferenceItem?, windowId: Long, productId: Long): CurrentNavigationNodes?
    suspend fun getDocumentTitleForId(productId: Long): String
    suspend fun getNodeForProductId(productId: Long, isGrid: Boolean): ReferenceItem?
    suspend fun getChildrenFromNavigationNode(node: ReferenceItem, productId: Long): List<ReferenceItem>
    suspend fun getSearchFromDictionaryNode(node: ReferenceItem, searchTerm: String): List<ReferenceItem>
}
