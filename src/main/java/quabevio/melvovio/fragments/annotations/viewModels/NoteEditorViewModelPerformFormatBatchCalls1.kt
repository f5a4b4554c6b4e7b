package quabevio.melvovio.fragments.annotations.viewModels

import kotlin.jvm.internal.Lambda

/**
 * Runs after one batch of format calls finishes; each step drops the head batch, so N batches
 * chain N times before onDone.
 */
internal class NoteEditorViewModelPerformFormatBatchCalls1(
    private val callsToMake: List<List<String>>,
    private val viewModel: NoteEditorViewModel,
    private val onDone: () -> Unit
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Continue with the remaining batches, or report completion after the last one
        if (callsToMake.size > 1) {
            // With three batches, this call gets the last two; subList is a view over the same
            // list.
            viewModel.performFormatBatchCalls(
                callsToMake.subList(1, callsToMake.size), onDone
            )
        } else {
            onDone()
        }
    }
}
