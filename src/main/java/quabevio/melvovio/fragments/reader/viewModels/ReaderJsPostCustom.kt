/*
 * Wraps the view model's postCustom method as a function value, forwarding null unchanged.
 */
package quabevio.melvovio.fragments.reader.viewModels

class ReaderJsPostCustom(private val viewModel: BibleWebViewViewModel) : Function1<String?, Unit> {

    override fun invoke(json: String?) {
        viewModel.postCustom(json)
    }
}
