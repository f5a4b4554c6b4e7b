/*
 * Callback for a preview load: the HTML File on success, otherwise onLoadFailed.
 */
package quabevio.melvovio.store.util

import java.io.File

public interface PreviewLoaded {
    fun onLoaded(htmlFile: File)
    fun onLoadFailed()
}
