/*
 * Declares a setting that maps each product id to a list of booleans. Subclasses read and write it
 * through a Context, either as the whole map or one id's list at a time.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

abstract class LibraryMapLongToListOfBooleanSetting {
    abstract fun getListOfBooleanForLong(context: Context, productId: Long): List<Boolean>?

    abstract fun getMap(context: Context): HashMap<Long, List<Boolean>>

    abstract fun setListOfBooleanForLong(context: Context, productId: Long, map: List<Boolean>)

    abstract fun setMap(context: Context, map: HashMap<Long, List<Boolean>>)
}
