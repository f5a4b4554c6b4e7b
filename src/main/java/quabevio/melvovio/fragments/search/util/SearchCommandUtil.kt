package quabevio.melvovio.fragments.search.util

import quabevio.melvovio.fragments.search.data.Command

/**
 * The search commands in a query as "pills": a command word typed in capitals (AND, OR, ALL,
 * FOLLOWED BY, WITHIN 3 VERSES...) is marked as a pill in square brackets; for the search, the
 * marks are taken off again, leaving each command as its own spaced word.
 */
class SearchCommandUtil {
    companion object {
        /** Command keywords, longest first so "FOLLOWED BY" wins over a shorter match. */
        private val PATTERNS: List<Regex> = Command.values()
            .map { command ->
                command.command.replace("( )", "").trim().split(" ").joinToString("\\s+") { word ->
                    when (word) {
                        "vv", "nn" -> "\\d+"
                        else -> Regex.escape(word)
                    }
                }
            }
            .sortedByDescending { it.length }
            .map { Regex("(?<![\\w\\[])($it)(?![\\w\\]])") }

        /** Marks each command in the text as a pill: "love AND hope" gives "love [AND] hope". */
        @JvmStatic
        fun compiledPillifiedStringForString(text: String): String {
            var result = text
            for (pattern in PATTERNS) {
                result = pattern.replace(result) { "[" + it.value.replace(Regex("\\s+"), " ") + "]" }
            }
            return result
        }

        /** Spaces each pill apart from the words and parentheses around it. */
        @JvmStatic
        fun compilePillifiedStringForSearch(pillified: String): String {
            return pillified.replace(Regex("\\s*(\\[[^\\]]*\\])\\s*"), " $1 ").replace(Regex("\\s+"), " ").trim()
        }

        /** Takes off the pill marks. */
        @JvmStatic
        fun cleanPillifiedString(pillified: String): String {
            return pillified.replace("[", "").replace("]", "")
        }
    }
}
