package quabevio.melvovio.store.fragments

import java.net.URI

/**
 * Implemented by screens that respond to a target URI and pass along analytics row and action
 * labels.
 */
interface IUrlHandler {

    /**
     * Handles the given target url.
     * @param target
     * @param analyticsRowType
     * @param analyticsActionType
     */
    fun handleTargetUrl(target: URI, analyticsRowType: String, analyticsActionType: String)
}
