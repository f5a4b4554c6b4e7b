package quabevio.melvovio.fragments.annotations.repo

import java.util.Locale
import unnamed.UserTagsTable

/**
 * Comparator used to sort collections of [UserTagsTable] in a predictable manner.
 * Currently compares by the tag's name, lowercased with the default locale.
 */
class AnnotationUserTagComparator : Comparator<UserTagsTable> {
    /**
     * Ordering is by lowercased name only, so two tags differing just in case compare as equal.
     */
    override fun compare(tag1: UserTagsTable, tag2: UserTagsTable): Int {
        val name1 = tag1.getStringAtColumnNamed("name").value.lowercase(Locale.getDefault())
        val name2 = tag2.getStringAtColumnNamed("name").value.lowercase(Locale.getDefault())
        return name1.compareTo(name2)
    }
}
