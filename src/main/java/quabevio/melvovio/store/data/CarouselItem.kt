/*
 * One carousel slide: an image URL string and its target URI.
 */
package quabevio.melvovio.store.data

import java.net.URI

class CarouselItem(val imageUrl: String, val target: URI)
