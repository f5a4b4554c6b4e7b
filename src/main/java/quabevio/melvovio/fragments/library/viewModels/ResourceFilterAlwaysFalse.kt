/*
 * Predicate over nullable resources that returns false for every input, null included, without
 * reading any field.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.Resource2

/**
 * Filter that always returns false.
 */
internal object ResourceFilterAlwaysFalse : (Resource2?) -> Boolean {
    override fun invoke(resource: Resource2?): Boolean {
        return false
    }
}
