/*
 * Shared callback that does nothing, for slots that require an action.
 */
package quabevio.melvovio.fragments.study.views

internal object ResourceGuideNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
