/*
 * Wraps optional start, end and progress callbacks for one media item. Start and end each run once
 * per instance, guarded by private flags, while progress forwards every position.
 */
package quabevio.melvovio.audioV2.models

import quabevio.melvovio.audioV2.interfaces.IMediaItemTag

data class MediaItemTag(
    var startItemCallback: (() -> Unit)? = null,
    var endItemCallback: (() -> Unit)? = null,
    var progressUpdate: ((positionInItem: Long) -> Unit)? = null,
) : IMediaItemTag {


    /**
     * Body properties stay out of the data class's equals and copy, so a copy starts with both
     * flags false.
     */
    private var startItemCalled:Boolean = false
    private var endItemCalled:Boolean = false

    override fun startItem() {
        if (!startItemCalled && startItemCallback != null){
            startItemCallback?.invoke()
            // The flag is set only after the callback returns, so a throwing callback, or one
            // still null, can fire later.
            this.startItemCalled = true
        }
    }

    override fun endItem() {
        if (!endItemCalled && endItemCallback != null){
            endItemCallback?.invoke()
            this.endItemCalled = true
        }
    }

    override fun progressUpdate(positionInItem: Long) {
        if (progressUpdate != null){
            progressUpdate?.invoke(positionInItem)
        }
    }
}
