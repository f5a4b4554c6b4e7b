/*
 * Defines a fixed set of search commands, each pairing its query text and numeric id with a
 * CommandType and a list of help items. Each constant overrides the ICommand members type and
 * items. Because items is a getter, every read builds a fresh ArrayList whose first entry is a
 * Description, followed by one to three Examples. The items hold no text themselves: each one
 * fetches string resources through the Context passed to getDescription or getExample and joins
 * them with blank lines, so the text follows whatever configuration that Context carries. The
 * companion object maps a stored integer id back to a constant.
 */
package quabevio.melvovio.fragments.search.data

import android.content.Context
import quabevio.melvovio.R

/**
 * Search commands, each providing its type and the description and example items shown for it.
 * @property command the string representation of the command e.g., "OR", "AND", etc.
 * @property id a unique integer identifier for each command.
 */
enum class Command(val command: String, val id: Int): ICommand {
    /**
     * Ids run from 0 to 10 in declaration order, so each id currently equals the constant's
     * ordinal. getEnumFromId matches on id, not ordinal, so reordering the constants keeps lookups
     * working as long as every id stays unique.
     */
    AND("AND", 0) {
        // Commands whose text is a bare keyword, like this one, report APPEND. The three whose
        // text ends in " ( )" (ALL, ANY, GROUP) report INSERT.
        override val type get() = CommandType.APPEND
        // This is a get() rather than an initialized val, so the list and its anonymous objects
        // are rebuilt on each access. A caller may mutate the returned ArrayList without affecting
        // later reads.
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                // Uses the raw command text as the heading and joins the two definition strings
                // with one blank line, so "A" and "B" become "A\n\nB". Resource text is passed as
                // a format argument, so a percent sign inside it prints as is rather than being
                // read as a specifier.
                override fun getDescription(context: Context) =
                    Pair(command, "%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_and_definition_01),
                        /*%2$s:*/ context.getString(R.string.search_and_definition_02)
                    )
                )
            },
            object : Example {
                // Each example returns the sample query as the first element and the explanation
                // as the second. Here the explanation is a command-specific paragraph followed by
                // two shared match paragraphs; ALL uses the same two, and OR, ANY and GROUP also
                // open with _01.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_and_example_01),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_and_example_02),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_01),
                            /*%3$s:*/ context.getString(R.string.shared_search_match_example_02)
                        ))
            },
            object : Example {
                // This body has four paragraphs, three of them shared match strings that ALL's
                // second example also uses, so editing those resources changes the help for both
                // commands.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_and_example_05),
                        "%s\n\n%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_and_example_06),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_03),
                            /*%3$s:*/ context.getString(R.string.shared_search_match_example_04),
                            /*%4$s:*/ context.getString(R.string.shared_search_match_example_05)
                        ))
            }
        )
    },
    /**
     * The text includes empty parentheses, and, as with ANY and GROUP, the type is INSERT.
     */
    ALL("ALL ( )", 1) {
        override val type get() = CommandType.INSERT
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                // The heading is the full command text, so it reads "ALL ( )" with the parentheses
                // kept.
                override fun getDescription(context: Context) =
                    Pair(command, "%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_all_definition_01),
                        /*%2$s:*/ context.getString(R.string.search_all_definition_01)
                    ))
            },
            object : Example {
                // Follows the same layout as AND's first example, with an ALL-specific query and
                // first paragraph. The two trailing paragraphs are the same shared resources that
                // AND uses.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_all_example_01),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_all_example_02),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_01),
                            /*%3$s:*/ context.getString(R.string.shared_search_match_example_02)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_all_example_05),
                        "%s\n\n%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_all_example_06),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_03),
                            /*%3$s:*/ context.getString(R.string.shared_search_match_example_04),
                            /*%4$s:*/ context.getString(R.string.shared_search_match_example_05)
                        ))
            }
        )
    },
    /**
     * OR has a single example, so its items list holds exactly two entries: one Description and
     * one Example.
     */
    OR("OR", 2) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                // With a single argument, "%s".format returns the definition string unchanged.
                override fun getDescription(context: Context) =
                    Pair(command, "%s".format(
                        /*%1$s:*/ context.getString(R.string.search_or_definition)
                    ))
            },
            object : Example {
                // Ends with shared match example _06 instead of _02, the same closing pair that
                // ANY's example uses.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_or_example_01),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_or_example_02),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_01),
                            /*%3$s:*/ context.getString(R.string.shared_search_match_example_06)
                        ))
            }
        )
    },
    /**
     * ANY has the same two-item shape as OR but reports INSERT, like ALL and GROUP.
     */
    ANY("ANY ( )", 3) {
        override val type get() = CommandType.INSERT
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                override fun getDescription(context: Context) =
                    Pair(command, "%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_any_definition_01),
                        /*%2$s:*/ context.getString(R.string.search_any_definition_02)
                    ))
            },
            object : Example {
                // The trailing comma after the last format argument is allowed by Kotlin and adds
                // no argument, so the template still receives exactly three strings.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_any_example_01),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_any_example_02),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_01),
                            /*%3$s:*/ context.getString(R.string.shared_search_match_example_06),
                        ))
            }
        )
    },
    /**
     * GROUP is INSERT-typed like ALL and ANY and has one description paragraph and one example.
     */
    GROUP("GROUP ( )", 4) {
        override val type get() = CommandType.INSERT
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                override fun getDescription(context: Context) =
                    Pair(command, "%s".format(
                        /*%1$s:*/ context.getString(R.string.search_group_definition_01)
                    ))
            },
            object : Example {
                // The third paragraph comes from a GROUP-specific resource placed between the
                // shared paragraphs _01 and _05, giving four paragraphs joined by three blank
                // lines.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_group_example_01),
                        "%s\n\n%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_group_example_02),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_01),
                            /*%3$s:*/ context.getString(R.string.search_group_example_04),
                            /*%4$s:*/ context.getString(R.string.shared_search_match_example_05)
                        ))
            }
        )
    },
    /**
     * THEN and FOLLOWED_BY each give three examples whose bodies are the same shared pairs in the
     * same order (07/08, 09/10, 12/11); only the query titles differ.
     */
    THEN("THEN", 5) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                // Three definition paragraphs joined this way give two separators, so "A", "B" and
                // "C" become "A\n\nB\n\nC".
                override fun getDescription(context: Context) =
                    Pair(command, "%s\n\n%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_then_definition_01),
                        /*%2$s:*/ context.getString(R.string.search_then_definition_02),
                        /*%3$s:*/ context.getString(R.string.search_then_definition_03)
                    ))
            },
            object : Example {
                // The body uses only shared match strings, with no THEN-specific paragraph ahead
                // of them.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_then_example_01),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.shared_search_match_example_07),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_08)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_then_example_04),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.shared_search_match_example_09),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_10)
                        ))
            },
            object : Example {
                // Match example 12 comes before 11 here, the same order FOLLOWED_BY's third
                // example uses.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_then_example_07),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.shared_search_match_example_12),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_11)
                        ))
            }
        )
    },
    /**
     * The description has four paragraphs, tied with the two WITHIN constants for the most of any
     * entry.
     */
    FOLLOWED_BY("FOLLOWED BY", 6) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                override fun getDescription(context: Context) =
                    Pair(command, "%s\n\n%s\n\n%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_followed_by_desc_01),
                        /*%2$s:*/ context.getString(R.string.search_followed_by_desc_02),
                        /*%3$s:*/ context.getString(R.string.search_followed_by_desc_03),
                        /*%4$s:*/ context.getString(R.string.search_followed_by_desc_04)
                    ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_followed_by_example_01),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.shared_search_match_example_07),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_08)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_followed_by_example_02),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.shared_search_match_example_09),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_10)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_followed_by_example_03),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.shared_search_match_example_12),
                            /*%2$s:*/ context.getString(R.string.shared_search_match_example_11)
                        ))
            }
        )
    },
    /**
     * The command text holds the lowercase token vv between WITHIN and VERSES. Only the
     * description heading strips it; the command property keeps it.
     */
    WITHIN_VV_VERSES("WITHIN vv VERSES", 7) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                // The heading drops the token: "WITHIN vv VERSES".replace(" vv ", " ") gives
                // "WITHIN VERSES". Matching the spaces on both sides leaves a single space between
                // the remaining words.
                override fun getDescription(context: Context) =
                    Pair(command.replace(" vv ", " "), "%s\n\n%s\n\n%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_within_definition_01),
                        /*%2$s:*/ context.getString(R.string.search_all_definition_01),
                        /*%3$s:*/ context.getString(R.string.search_within_verse_desc_03),
                        /*%4$s:*/ context.getString(R.string.search_within_verse_desc_04)
                    ))
            },
            object : Example {
                // Both verse examples have a one-paragraph body, so the format call passes that
                // string through unchanged.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_within_verses_example_01),
                        "%s".format(
                            /*%1$s:*/ context.getString(R.string.search_within_verses_example_02)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_within_verses_example_03),
                        "%s".format(
                            /*%1$s:*/ context.getString(R.string.search_within_verses_example_04)
                        ))
            }
        )
    },
    /**
     * The command text holds the lowercase token nn between WITHIN and WORDS, and the command
     * property keeps it.
     */
    WITHIN_NN_WORDS("WITHIN nn WORDS", 8) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                // Applies the same replacement, so "WITHIN nn WORDS" becomes "WITHIN WORDS". The
                // first paragraph is the definition resource shared with WITHIN_VV_VERSES.
                override fun getDescription(context: Context) =
                    Pair(command.replace(" nn ", " "), "%s\n\n%s\n\n%s\n\n%s".format(
                        /*%1$s:*/ context.getString(R.string.search_within_definition_01),
                        /*%2$s:*/ context.getString(R.string.search_within_word_desc_02),
                        /*%3$s:*/ context.getString(R.string.search_within_word_desc_03),
                        /*%4$s:*/ context.getString(R.string.search_within_word_desc_04)
                    ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_within_words_example_01),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_within_words_example_02),
                            /*%2$s:*/ context.getString(R.string.search_within_words_example_03)
                        ))
            },
            object : Example {
                // Reuses search_within_words_example_02 as the opening paragraph, so the two word
                // examples differ only in their title and second paragraph.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_within_words_example_04),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_within_words_example_02),
                            /*%2$s:*/ context.getString(R.string.search_within_words_example_06)
                        ))
            }
        )
    },
    /**
     * WILDCARD and STAR differ only in name, id and definition. Their three examples read the same
     * wildcard_star resources.
     */
    WILDCARD("WILDCARD", 9) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                override fun getDescription(context: Context) =
                    Pair(command, "%s".format(
                        /*%1$s:*/ context.getString(R.string.search_wildcard_definition)
                    ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_wildcard_star_example_01),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_wildcard_star_example_02),
                            /*%2$s:*/ context.getString(R.string.search_wildcard_star_example_03),
                            /*%3$s:*/ context.getString(R.string.search_wildcard_star_example_04)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_wildcard_star_example_05),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_wildcard_star_example_06),
                            /*%2$s:*/ context.getString(R.string.search_wildcard_star_example_07),
                            /*%3$s:*/ context.getString(R.string.search_wildcard_star_example_08)
                        ))
            },
            object : Example {
                // The third example has two body paragraphs, while the first two have three.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_wildcard_star_example_09),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_wildcard_star_example_10),
                            /*%2$s:*/ context.getString(R.string.search_wildcard_star_example_11)
                        ))
            }
        )
    },
    /**
     * These items duplicate WILDCARD's examples but are built separately on each access. Changing
     * one constant's example code does not change the other's, even though both read the same
     * resources.
     */
    STAR("STAR", 10) {
        override val type get() = CommandType.APPEND
        override val items get() = arrayListOf<CommandItem>(
            object : Description {
                override fun getDescription(context: Context) =
                    Pair(command, "%s".format(
                        /*%1$s:*/ context.getString(R.string.search_star_definition)
                    ))
            },
            object : Example {
                // Same title and body resources as WILDCARD's first example, so editing those
                // strings updates the help for both commands.
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_wildcard_star_example_01),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_wildcard_star_example_02),
                            /*%2$s:*/ context.getString(R.string.search_wildcard_star_example_03),
                            /*%3$s:*/ context.getString(R.string.search_wildcard_star_example_04)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_wildcard_star_example_05),
                        "%s\n\n%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_wildcard_star_example_06),
                            /*%2$s:*/ context.getString(R.string.search_wildcard_star_example_07),
                            /*%3$s:*/ context.getString(R.string.search_wildcard_star_example_08)
                        ))
            },
            object : Example {
                override fun getExample(context: Context): Pair<String, String> =
                    Pair(context.getString(R.string.search_wildcard_star_example_09),
                        "%s\n\n%s".format(
                            /*%1$s:*/ context.getString(R.string.search_wildcard_star_example_10),
                            /*%2$s:*/ context.getString(R.string.search_wildcard_star_example_11)
                        ))
            }
        )
    },;

    /**
     * getEnumFromId compares the argument against each constant's id in the order listed and
     * returns the first match. getEnumFromId(7) gives WITHIN_VV_VERSES, while -1 or 11 fall
     * through to the else branch.
     */
    companion object {
        //Looks up a command by its integer id, falling back to AND for unknown ids.
        fun getEnumFromId(id: Int) = when (id) {
            // Any new constant needs its own branch here. Without one, its id resolves to the
            // default rather than the new constant.
            AND.id -> AND
            ALL.id -> ALL
            OR.id -> OR
            ANY.id -> ANY
            GROUP.id -> GROUP
            THEN.id -> THEN
            FOLLOWED_BY.id -> FOLLOWED_BY
            WITHIN_VV_VERSES.id -> WITHIN_VV_VERSES
            WITHIN_NN_WORDS.id -> WITHIN_NN_WORDS
            WILDCARD.id -> WILDCARD
            STAR.id -> STAR
            else -> AND
        }
    }
}
