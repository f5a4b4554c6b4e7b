/*
 * Passes class and title to GroupWrapper and adds a showHeader flag.
 */
package quabevio.melvovio.adapters

import unnamed.GroupWrapper

open class OTGroupWrapper<T>(clazz: Class<T>, title: String, val showHeader: Boolean) :
    GroupWrapper<T>(clazz, title)
