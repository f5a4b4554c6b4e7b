/*
 * Two command kinds, APPEND and INSERT, used as ICommand.type.
 */
package quabevio.melvovio.fragments.search.data

enum class CommandType {
    APPEND,
    INSERT,
}
