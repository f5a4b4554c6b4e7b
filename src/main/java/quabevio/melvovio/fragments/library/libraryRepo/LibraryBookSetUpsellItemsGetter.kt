/*
 * Reads the UpsellItemDataGSON list under library_book_set_upsell_items via getUpsellItemsFor,
 * passing an empty list as the default.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryBookSetUpsellItemsGetter : (Context) -> List<UpsellItemDataGSON> {
    override fun invoke(context: Context): List<UpsellItemDataGSON> = LibraryPreferences.getUpsellItemsFor(R.string.library_book_set_upsell_items, -1, emptyList(), context)
}
