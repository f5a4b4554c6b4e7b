/*
 * Callback taking a name and flag; ConsentAdapter passes it to every ConsentView.
 */
package com.melvovio.bible.adapters

interface SetCanUse {
    fun setCanUse(name: String, canUse: Boolean)
}
