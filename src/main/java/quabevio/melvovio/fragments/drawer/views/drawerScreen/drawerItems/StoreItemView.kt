/*
 * Renders the store entry of the drawer in its expanded form, adding a product card only when
 * storeItemData has a recommended product. The card's image, label and price text come from string
 * fields of that product's json. Tapping the card passes the product's id to onNavigateToProduct.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import quabevio.melvovio.R
import quabevio.melvovio.fragments.drawer.models.StoreItemData
import quabevio.melvovio.fragments.drawer.views.common.BasicDrawerItemExpanded
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun StoreItem(
    storeItemData: StoreItemData,
    onDrawerClicked: () -> Unit,
    onNavigateToProduct: (productId: Long) -> Unit
) {
    val icon = QuabeVioTheme.icons.otStore
    val iconDescription = stringResource(R.string.store)
    // This slot is empty, so the entry shows no trailing icon.
    val trailingIcon: @Composable () -> Unit = {}

    val hasCard = storeItemData.recommended != null
    val cardImageUrl: String? = storeItemData.recommended?.json?.getString("img_link")
    val cardLabelText: String? = storeItemData.recommended?.json?.getString("product_name")
    val cardPriceText: String? = storeItemData.recommended?.json?.getString("subtitle")
    // Checks recommended again when tapped, so with no recommendation the tap does nothing.
    val onClickCard: () -> Unit = { storeItemData.recommended?.let {onNavigateToProduct(it.GetProductId())} }
    BasicDrawerItemExpanded(
        icon,
        iconDescription,
        trailingIcon,
        onDrawerClicked,
        hasCard,
        cardImageUrl,
        cardLabelText,
        cardPriceText,
        onClickCard
    )
}
