/*
 * Forwards a product image's id to the tap callback only when it is non-null; other image types
 * make the cast throw.
 */
package quabevio.melvovio.fragments.subscriptions.views

import quabevio.melvovio.fragments.subscriptions.data.ProductImage
import quabevio.melvovio.fragments.subscriptions.data.SliderImage

internal class ProductImageTapAction(
	private val sliderImage: SliderImage, private val onProductTapped: (productId: Long) -> Unit
) : () -> Unit {
	override fun invoke() {
		val productImage = sliderImage as ProductImage
		productImage.productId?.let { productId ->
			onProductTapped(productId)
		}
	}
}
