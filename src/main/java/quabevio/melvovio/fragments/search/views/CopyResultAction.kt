/*
 * Binds a copy callback to one Android context and one chapter result, so a button can call it
 * with no arguments.
 */
package quabevio.melvovio.fragments.search.views

import android.content.Context
import unnamed.ChapterContent

internal class CopyResultAction(
    private val onCopyResult: (Context, ChapterContent) -> Unit,
    private val context: Context,
    private val result: ChapterContent,
) : () -> Unit {
    override fun invoke() {
        onCopyResult(context, result)
    }
}
