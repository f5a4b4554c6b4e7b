/*
 * Passes a tap-action image's action string to the tap callback and skips null actions; any other
 * image type makes the cast throw.
 */
package quabevio.melvovio.fragments.subscriptions.views

import quabevio.melvovio.fragments.subscriptions.data.SliderImage
import quabevio.melvovio.fragments.subscriptions.data.TapActionImage

internal class ImageTapAction(
	private val onImageTapped: (String) -> Unit, private val sliderImage: SliderImage
) : () -> Unit {
	override fun invoke() {
		(sliderImage as TapActionImage).tapAction?.let(onImageTapped)
	}
}
