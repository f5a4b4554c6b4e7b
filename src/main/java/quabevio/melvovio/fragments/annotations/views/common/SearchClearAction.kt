/*
 * Invoking it clears the search by sending an empty string to textChanged.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal class SearchClearAction(private val textChanged: (String) -> Unit) : () -> Unit {
    override fun invoke() = textChanged("")
}
