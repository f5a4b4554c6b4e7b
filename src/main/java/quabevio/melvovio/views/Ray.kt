/*
 * Bundles one ray's gradient shader with the start angle it is drawn at.
 */
package quabevio.melvovio.views

import android.graphics.RadialGradient

class Ray(
    val radialGradient: RadialGradient,
    val angle: Float
)
