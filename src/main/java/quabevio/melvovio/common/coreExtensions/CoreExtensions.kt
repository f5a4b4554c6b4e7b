/*
 * Reads an object's parsings and gathers their lemma and strongs entries into two string lists.
 */
package quabevio.melvovio.common.coreExtensions

import unnamed.KeyConverter
import unnamed.MutableText
import unnamed.OTObject
import unnamed.OTStringLike
import unnamed.ObjectList

fun OTObject.decodeParsing(): Pair<List<String>, List<String>> {
    val lemmas = mutableListOf<String>()
    val strongs = mutableListOf<String>()

    parsings?.toList()?.forEach { parsing ->
        val strongsList = mutableListOf<String>()
        val strongsValue = parsing.getByName("strongs")
        (strongsValue as? ObjectList)?.forEach { value ->
            if (value is OTStringLike) strongsList.add(value.text)
        } ?: strongsValue?.let { value ->
            if (value is OTStringLike) strongsList.add(value.text)
        }

        parsing.getByName("lemma")?.let { value ->
            if (value is OTStringLike) {
                // For an encoded lemma such as word_2 the result is word, after whitespace and
                // punctuation are trimmed.
                lemmas.add(MutableText(KeyConverter.encodedText(value, null)).also {
                    // keep only the part before the first underscore
                    val pos = it.indexOfChar('_', 0)
                    if (pos >= 0) {
                        it.keepSubstring(0, pos)
                    }
                    it.trimWhitespace()
                    it.trimPunctuation()
                }.ToPlatformString())
            }
        }

        if (strongsList.any()) {
            strongs.addAll(strongsList)
        }
    } ?: strongs.clear()

    return Pair(lemmas, strongs)
}
