/*
 * Holds one theme's shape values; themes build their variants through the generated copy().
 */
package quabevio.melvovio.themes.shapeData

data class QuabeVioShapes(
    val someProperty: Int
)
