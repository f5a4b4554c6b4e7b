/*
 * An empty sealed base, whose subclasses must share this package and module.
 */
package quabevio.melvovio.fragments.subscriptions.data

sealed class SliderImage
