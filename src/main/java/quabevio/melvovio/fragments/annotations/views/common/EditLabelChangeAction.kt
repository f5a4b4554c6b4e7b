/*
 * Captures one label text at construction and, when invoked, passes that same fixed text to the
 * label-change callback.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal class EditLabelChangeAction(
    private val onChangeLabel: (String) -> Unit,
    private val text: String
) : () -> Unit {

    override fun invoke() {
        onChangeLabel(text)
    }

}
