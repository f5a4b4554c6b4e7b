/*
 * Pairs a cross-link outcome kind with a target subscription id that defaults to zero.
 */
package quabevio.melvovio.views

class CrossLinkResult(val result: Result, val targetSubscriptionId: Long = 0) {
    enum class Result {
        None, Expired, LearnMore, RelatedEbooks, RelatedAudio
    }
}
