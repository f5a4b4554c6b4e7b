/*
 * Maps keys to lists of sections.
 */
package quabevio.melvovio.fragments.subscriptions.data

data class PurchaseContentSections(val contentSections: Map<String, List<PurchaseContentSection>>) {

    fun getSectionsForKey(key: String?): List<PurchaseContentSection>? {
        if (key == null) return null
        // Lowercases the key, so only lowercase map keys can match; a missing key gives null.
        return contentSections[key.lowercase()]
    }
}
