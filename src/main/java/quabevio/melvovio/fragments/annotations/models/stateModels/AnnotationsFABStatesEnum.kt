/*
 * Two states, each storing a fixed rotate value: Enabled uses -135, Disabled 0.
 */
package quabevio.melvovio.fragments.annotations.models.stateModels

enum class AnnotationsFABStatesEnum(
    val rotate: Float
) {
    Enabled(-135F),
    Disabled(0F)
}
