/*
 * Wraps the view model's output method as a function value; null strings are forwarded unchanged.
 */
package quabevio.melvovio.fragments.reader.viewModels

/**
 * Forwards a string to [BibleWebViewViewModel.output].
 */
class ReaderJsOutput(private val viewModel: BibleWebViewViewModel) : Function1<String?, Unit> {

    override fun invoke(json: String?) {
        viewModel.output(json)
    }
}
