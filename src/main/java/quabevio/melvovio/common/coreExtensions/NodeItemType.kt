/*
 * Categories that getNodeType assigns to reference items.
 */
package quabevio.melvovio.common.coreExtensions

enum class NodeItemType {

    Introduction,

    OldTestament,

    NewTestament,

    General,
}
