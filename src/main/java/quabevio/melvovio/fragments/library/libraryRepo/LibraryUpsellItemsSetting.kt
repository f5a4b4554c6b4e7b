/*
 * Pairs a Context-based reader and writer for upsell item lists.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

data class LibraryUpsellItemsSetting(
    val getUpsellItemsData: (Context) -> List<UpsellItemDataGSON>,
    val setUpsellItems: (Context, List<UpsellItemDataGSON>) -> Unit
)
