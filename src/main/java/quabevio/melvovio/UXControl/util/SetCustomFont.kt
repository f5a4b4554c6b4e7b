/*
 * Declares a contract for views that expose a font type and accept a font family and style.
 */
package quabevio.melvovio.UXControl.util

interface SetCustomFont {

    val type: Int

    fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?)
}
