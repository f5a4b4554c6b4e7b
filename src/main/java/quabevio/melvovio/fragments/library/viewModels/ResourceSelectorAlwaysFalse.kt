/*
 * Selector over nullable resources that answers false for every input, null included, and reads
 * none of its fields.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

/**
 * Selector that always returns false.
 */
internal object ResourceSelectorAlwaysFalse : (Resource2?) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean {
        return false
    }
}
