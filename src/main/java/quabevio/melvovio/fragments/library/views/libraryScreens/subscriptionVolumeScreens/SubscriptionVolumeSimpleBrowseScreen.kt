/*
 * Renders a searchable, paged list of subscription volume products from a state model, and opens a
 * store product page when a row is tapped. The screen reads the search text flow, the product list
 * and two loading flags from the model. Until the list is non-null it shows only a spinner. After
 * that it shows a LazyColumn whose scroll position decides when to ask the model for more
 * products. Each row is drawn by VolumeProduct, and both the system back gesture and the search
 * bar's back action pop the navigation back stack.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTSearchBar
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct
import quabevio.melvovio.fragments.library.stateModels.SubscriptionVolumeSimpleBrowseStateModel
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.getGenericMissingResource
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.views.navigation.StoreScreenRoutes
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Connects the browse state model to navigation. Search edits go to the model's callback,
 * scrolling to the end calls requestMoreProducts, and tapping a row navigates to the store.
 */
@Composable
fun SubscriptionVolumeSimpleBrowseScreen(
    browseStateModel: SubscriptionVolumeSimpleBrowseStateModel,
    navController: NavHostController,
) {
    // One lambda serves both BackHandler and the search bar, so either back path pops exactly one
    // back stack entry.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    // Navigates with the tapped product id plus a fixed VOLUME_SIMPLE_BROWSE page type and
    // "library" launch source.
    val navToStore: (Long) -> Unit = { productId ->
        navController.navigate(
            StoreScreenRoutes.StoreProductPage.withArgs(
                productId = productId,
                productPageTypeEnum = ProductPageTypeEnum.VOLUME_SIMPLE_BROWSE,
                launchSource = "library",
            ),
        )
    }

    // Intercepts the system back action so it pops the nav controller instead of taking the
    // default handling.
    BackHandler(onBack = onBackPressed)

    Scaffold(
        topBar = {
            OTSearchBar(
                searchPlaceHolder = stringResource(R.string.author_title_or_publisher),
                textChanged = browseStateModel.onSearchTextChanged,
                onBackPressed = onBackPressed,
                text = browseStateModel.searchText.collectAsStateWithLifecycle().value,
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { paddingValues ->
            val volumeProducts = browseStateModel.volumeProducts

            val volumeProductsNullCheck = volumeProducts
            if (volumeProductsNullCheck == null) {
                // A null list means no load has finished yet, so the whole content area is just
                // this spinner. An empty but non-null list takes the list branch instead.
                LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
            } else {
                // Keep track of when to load more items
                val lazyListState = rememberLazyListState()
                // Wrapping the check in derivedStateOf means readers recompose only when the
                // boolean flips, not on every layout pass while scrolling.
                val shouldLoadMore by remember {
                    derivedStateOf {
                        val lastVisibleItem = lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()
                        // True when the last laid-out item is the final one. With 20 items and
                        // index 19 visible, this gives 19 == 19, which is true. totalItemsCount
                        // includes the trailing spinner item while loadingMoreItems is set. For an
                        // empty list lastOrNull is null, and null == -1 is false, so an empty
                        // result never triggers a load.
                        lastVisibleItem?.index == lazyListState.layoutInfo.totalItemsCount - 1
                    }
                }
                if (shouldLoadMore) {
                    // This runs during composition, so it is called again on every recomposition
                    // in which the flag is still true.
                    browseStateModel.requestMoreProducts()
                }

                // The Box lets the centered spinner below draw on top of the list.
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Applying the scaffold padding keeps the first rows from sitting under the
                    // search bar.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(paddingValues),
                        state = lazyListState,
                    ) {
                        // Product items
                        items(
                            count = volumeProductsNullCheck.size,
                            key = null,
                            contentType = { null },
                            itemContent = { idx ->
                                val product = volumeProductsNullCheck[idx]

                                Column(
                                    modifier = Modifier,
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // showDivider is false only for the last product. With 5
                                    // products, indexes 0 to 3 get a divider and index 4 does not.
                                    VolumeProduct(
                                        iProduct = product,
                                        onProductClicked = {
                                            if (product.productId != -1L) {
                                                // An id of -1 never navigates, and VolumeProduct
                                                // draws nothing for such ids anyway.
                                                navToStore(product.productId)
                                            }
                                        },
                                        showDivider = idx != volumeProductsNullCheck.lastIndex,
                                    )
                                }
                            },
                        )

                        // Extra item for loading more indication at end
                        if (browseStateModel.loadingMoreItems) {
                            // This item comes after the products, so it is counted in
                            // totalItemsCount and becomes the last index that shouldLoadMore
                            // compares against.
                            item {
                                LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
                            }
                        }
                    }

                    // Center spinner (when we have loaded once and waiting for another load)
                    if (browseStateModel.loading) {
                        // This spinner is driven by the loading flag, separately from
                        // loadingMoreItems, so it and the bottom spinner can both show at once.
                        LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
                    }
                }
            }
        },
    )
}

/**
 * Draws one row: thumbnail, title and authors, a chevron, and an optional inset divider below.
 */
@Composable
private fun VolumeProduct(
    iProduct: ILibraryProduct,
    onProductClicked: () -> Unit,
    showDivider: Boolean,
) {
    // Returning before any layout is emitted means a -1 product takes up no height in the list.
    if (iProduct.productId == -1L) {
        return
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 7.dp)
                .clickable { onProductClicked() },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Product Thumbnail
            val productForm = iProduct.productForm ?: ProductFormEnum.E_TEXT
            val productId = iProduct.productId
            // productForm falls back to E_TEXT when the product has none. The image URL,
            // placeholder resource and document type below are therefore all derived from that
            // same form.
            val requestImageUrl = StoreUtils.requestBitmapUrlForProductForm(
                productId,
                productForm,
            )
            val genericMissingRes = getGenericMissingResource(productForm)
            val documentType = ProductFormEnum.getDocumentTypeForEnum(productForm)
            LibraryImage(
                productId = productId,
                imageData = requestImageUrl,
                placeholder = genericMissingRes,
                documentType = documentType,
                width = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.width.dp,
                height = LibraryImageEnum.SUBSCRIPTION_VOLUME_SLOT.height.dp,
            )

            // Fixed gaps on both sides of the weighted info column leave it the remaining width
            // between thumbnail and chevron.
            Spacer(modifier = Modifier.width(7.dp))

            // Product Info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Title
                val title = iProduct.title ?: ""
                // A null title becomes empty text, and long titles stop at two lines with an
                // ellipsis.
                Text(
                    text = title,
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )

                // Author
                val authors = iProduct.authors?.joinToString(separator = ", ") ?: ""
                // Authors are joined as "A, B". A null list gives an empty Text that is still laid
                // out.
                Text(
                    text = authors,
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }

            Spacer(modifier = Modifier.width(7.dp))

            // Navigation chevron
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                tint = QuabeVioTheme.colors.otMainForeground,
            )
        }
        if (showDivider) {
            // The left inset works out to 71 - 8 = 63dp, so the divider starts in from the row's
            // left edge instead of running the full width.
            HorizontalDivider(
                modifier = Modifier.absolutePadding(left = 71.dp - 8.dp),
                color = QuabeVioTheme.colors.otDrawerDivider,
            )
        }
    }
}
