/*
 * Writes a list of UpsellItemDataGSON under library_book_set_upsell_items via setUpsellItemsFor,
 * the counterpart of LibraryBookSetUpsellItemsGetter.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryBookSetUpsellItemsSetter : (Context, List<UpsellItemDataGSON>) -> Unit {
    override fun invoke(context: Context, value: List<UpsellItemDataGSON>) = LibraryPreferences.setUpsellItemsFor(R.string.library_book_set_upsell_items, -1, value, context)
}
