/*
 * Sealed command contract that pairs a CommandType with its list of command items.
 */
package quabevio.melvovio.fragments.search.data

sealed interface ICommand {
    val type: CommandType
    val items: List<CommandItem>
}
