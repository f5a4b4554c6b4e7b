/*
 * Gives a tab identifier an integer position; BottomBarTab stores one as its index.
 */
package quabevio.melvovio.common.navigation.interfaces

interface ITabEnum {
    val position: Int
}
