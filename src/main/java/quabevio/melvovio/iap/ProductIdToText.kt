/*
 * Lambda mapping an included product to its id as text.
 */
package quabevio.melvovio.iap

import quabevio.melvovio.store.data.WhatsIncludedProduct

private val productIdToText = { wip: WhatsIncludedProduct -> wip.productId.toString() }
