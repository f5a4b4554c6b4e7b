/*
 * Builds the library's recommended-products screen from the elements and loading flag held by
 * LibraryViewModel. RecommendedScreen triggers a refresh and then chooses what to show: the
 * product list, an empty-content message, a connection error, or a spinner drawn over everything
 * while loading. Narrow screens get a single LazyColumn of full-width cards. Wider screens get a
 * grid: every cell is wrapped as a composable lambda, chunked into rows and drawn by
 * RecommendedContentRow. An optional subscription ad, supplied by
 * RecommendedSubscriptionAdViewModel, always takes the first slot in either layout, and each
 * card's buttons report the element's productId back to the view model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.RecommendedElement2
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.InformationDisplayBadgedText
import quabevio.melvovio.fragments.library.views.common.LibraryImageServerUrl
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.common.LibraryStoreConnectionError
import quabevio.melvovio.fragments.subscriptions.data.RecommendedLocation
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.views.RecommendedSubscriptionAd
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

import unnamed.OtString

/**
 * Wraps the optional ad and every element as a lambda of the same type, so the grid code can treat
 * ads and cards alike as cells.
 */
@Suppress("CyclomaticComplexMethod")
@Composable
private fun MultipleColumnRecommendedItems(
    elements: List<RecommendedElement2>,
    onViewDetails: (productId: Long) -> Unit,
    onBuyItem: (productId: Long) -> Unit,
    maxWidth: Dp,
    subscriptionItem: (@Composable () -> Unit)?,
) {
    // The ad is added before any element, so it always lands in the first cell of the first row.
    val composableItemList = mutableListOf<@Composable () -> Unit>()
    if (subscriptionItem != null) {
        // The box sizes the ad to exactly CARD_WIDTH by CARD_HEIGHT, so it fills one grid cell
        // like a card and the columns stay aligned.
        val boxedInSubscriptionItem = @SuppressLint("ComposableNaming")
        @Composable {
            Box(
                modifier = Modifier.size(CARD_WIDTH, CARD_HEIGHT),
                contentAlignment = Alignment.TopStart
            ) {
                subscriptionItem()
            }
        }
        composableItemList.add(boxedInSubscriptionItem)
    }

    // Grid cards use the fixed CARD_WIDTH, while the single-column path stretches them to
    // maxWidth.
    elements.forEach { recommendedElement ->
        val elementComposable = @SuppressLint("ComposableNaming")
        @Composable {
            RecommendedItem(
                recommendedElement,
                onViewDetails,
                onBuyItem,
                CARD_WIDTH,
                QuabeVioTheme.colors.otRecommendedCardBgColor,
                1.dp
            )
        }
        composableItemList.add(elementComposable)
    }

    // Each column takes a card, the spacing between cards and the horizontal spacing on both sides
    val totalWidth = CARD_WIDTH + CARD_ITEM_SPACING + CARD_HORIZONTAL_SPACING + CARD_HORIZONTAL_SPACING
    // Dp divided by Dp gives a Float, and toInt truncates it. For example, totalWidth = 400 + 8 +
    // 16 + 16 = 440dp, so 900dp gives 2.04, which is 2 columns, and 1320dp gives 3. This path also
    // runs for widths between 400dp and 440dp, where the division gives 0, so maxOf keeps at least
    // one column.
    val nColumns = maxOf((maxWidth / totalWidth).toInt(), 1)
    // The last chunk may be short. For example, 5 cells in 2 columns give rows of 2, 2 and 1.
    val gridItemsChunked = composableItemList.chunked(nColumns)
    LazyColumn(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxWidth()
    ) {
        gridItemsChunked.forEachIndexed { index, row ->
            item {
                // The last index is passed so that the row knows not to add a trailing vertical
                // gap.
                RecommendedContentRow(row, nColumns, index, gridItemsChunked.lastIndex)
            }
        }
    }
}

/**
 * Lays out a details button and a buy button side by side inside a row capped at 350dp. Both
 * buttons have weight 1f, so they split the width left over after the 8dp spacer.
 */
@Suppress("LongParameterList")
@Composable
private fun RecommendedButtons(
    element: RecommendedElement2,
    onViewDetails: (productId: Long) -> Unit = {},
    onBuyItem: (productId: Long) -> Unit = {},
) {
    val defaultFontSize = 14.sp
    // Both labels share this size. The details label shrinks its text to fit and reports the new
    // size through captureResizedFontSize, and the buy label reuses it, so the two always match.
    // It starts at 14sp, and remember keeps the reduced value across recompositions.
    var buttonFontSize by remember { mutableStateOf(defaultFontSize) }

    Row(verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .widthIn(max = 350.dp)) {
        Button(modifier = Modifier.weight(1f),
            onClick = { onViewDetails(element.productId) },
            colors = ButtonDefaults.buttonColors(containerColor = MelvoVioCustomColors.OT_BLUE_2)) {
            AutoSizeFontSizeToFitWidth(
                stringResource(R.string.view_details),
                buttonFontSize,
                MelvoVioCustomColors.OT_WHITE_1,
                QuabeVioTheme.typography.sourceSansPro,
                Modifier.fillMaxWidth(),
                FontWeight.W400,
                0.sp,
                TextAlign.Center,
                captureResizedFontSize = { buttonFontSize = it }
            )
        }

        Spacer(Modifier.width(8.dp))

        // If the product is not owned and not discounted, the label is listPrice. If it is not
        // owned and strikethroughPrice is set, the label is ourPrice, with listPrice struck
        // through below. If it is owned, the label is the buy-now text. A null price also falls
        // back to the buy-now text.
        val buttonText = when {
            !element.ownsProduct.value && !element.strikethroughPrice.value ->
                element.listPrice.value ?: stringResource(R.string.store_buy_now)
            !element.ownsProduct.value && element.strikethroughPrice.value ->
                    element.ourPrice.value ?: stringResource(R.string.store_buy_now)
            else -> stringResource(R.string.store_buy_now)
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.weight(1f)
        ) {
            Button(modifier = Modifier.fillMaxWidth(1f),
                onClick = { onBuyItem(element.productId) },
                colors = ButtonDefaults.buttonColors(containerColor = MelvoVioCustomColors.OT_GREEN_3)
            ) {
                Text(text = buttonText,
                    color = MelvoVioCustomColors.OT_WHITE_1,
                    textAlign = TextAlign.Center,
                    fontSize = buttonFontSize,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontWeight = FontWeight.W400,
                    letterSpacing = 0.sp
                )
            }
            // The struck price is shown whenever strikethroughPrice is true, even for owned
            // products. A null listPrice becomes an empty string here. Otherwise a 16dp spacer
            // takes up that vertical space.
            if (element.strikethroughPrice.value) {
                StrikethroughPrice(element.listPrice.value ?: "", Modifier.padding(vertical = 2.dp))
            } else {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Draws exactly nColumns slots for one grid row. Positions beyond row.size get CARD_WIDTH spacers,
 * so a short last row lines up under the full rows above it instead of being spread by
 * SpaceEvenly.
 */
@Suppress("CyclomaticComplexMethod")
@Composable
internal fun RecommendedContentRow(
    row: List<@Composable () -> Unit>,
    nColumns: Int,
    currentRow: Int,
    lastRow: Int,
    modifier: Modifier = Modifier
) {
    Row(verticalAlignment = Alignment.Top,
        modifier = modifier,
        horizontalArrangement = if (nColumns == 1) Arrangement.Center else Arrangement.SpaceEvenly) {
        for (i in 0..<nColumns) {
            if (i < row.size) {
                val content = row[i]
                content()
            } else {
                Spacer(Modifier.width(CARD_WIDTH))
            }
           // Spacers go only between slots, so n columns get n-1 gaps of CARD_ITEM_SPACING.
           if (i != nColumns -1) {
               Spacer(Modifier.width(CARD_ITEM_SPACING))
           }
        }
    }

    // Adds a CARD_ITEM_SPACING gap after every row except the last one.
    if (currentRow != lastRow) {
        Spacer(Modifier
            .height(CARD_ITEM_SPACING)
            .fillMaxWidth())
    }
}


/**
 * Draws one card of the given width and a fixed CARD_HEIGHT. The same color fills all four
 * CardColors slots, so the card looks the same whether enabled or disabled.
 */
@Composable
private fun RecommendedItem(
    element: RecommendedElement2,
    onViewDetails: (productId: Long) -> Unit,
    onBuyItem: (productId: Long) -> Unit,
    cardWidth: Dp,
    cardBgColor: Color,
    cardShadow: Dp,
) {
    Card(modifier = Modifier.size(cardWidth, CARD_HEIGHT),
        shape = RoundedCornerShape(0.dp),
        colors = CardColors(cardBgColor, cardBgColor, cardBgColor, cardBgColor),
        elevation = CardDefaults.cardElevation(defaultElevation = cardShadow)
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .height(195.dp)
                .absolutePadding(16.dp, 14.dp, 16.dp, 14.dp)
                .background(cardBgColor)
        ) {

            // documentType values 2 and 7 choose their own image variants, and every other value
            // uses the default. Separately, a value of 1 switches on the last flag passed to
            // LibraryImageServerUrl.
            val imageEnum = when(element.documentType) {
                2 -> LibraryImageEnum.RECOMMENDED_ITEM_AUDIO
                7 -> LibraryImageEnum.RECOMMENDED_ITEM_VIDEO
                else -> LibraryImageEnum.RECOMMENDED_ITEM
            }

            Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.TopCenter){
                LibraryImageServerUrl(element.coverImageUrl, imageEnum, false, true, element.documentType == 1)
            }

            Spacer(Modifier.width(16.dp))

            // SpaceBetween inside the 195dp-high row keeps the description at the top and the
            // buttons at the bottom, whatever the description's length.
            Column(
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxHeight()
            ) {
                // Reading alreadySeen.value here means the card recomposes when the seen state
                // changes.
                RecommendedItemDescription(
                    element.productName,
                    element.subtitle,
                    element.alreadySeen.value)

                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    RecommendedButtons(element,
                        onViewDetails = onViewDetails,
                        onBuyItem = onBuyItem)
                }
            }
        }
    }
}

/**
 * Shows the header in one of three ways. An unseen item with newText gets a badge holding newText
 * and the plain header below it. An unseen item without newText gets a badge on the header itself.
 * A seen item gets the plain header. The subtitle always follows. The only caller in this file
 * leaves newText at its null default.
 */
@Composable
private fun RecommendedItemDescription(headerText:String, subText:String, alreadySeen:Boolean, newText:String? = null) {
    val typography = QuabeVioTheme.typography
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (!alreadySeen) {
            if (newText != null) {
                InformationDisplayBadgedText(
                    text = newText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    textColor = MelvoVioCustomColors.OT_RED_2,
                    iconColor = MelvoVioCustomColors.OT_RED_2,
                    fontFamily = typography.sourceSansPro,
                    fontStyle = FontStyle.Normal,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = headerText,
                    color = QuabeVioTheme.colors.otMainForeground,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = typography.sourceSansPro,
                    fontStyle = FontStyle.Normal,
                    overflow = TextOverflow.Ellipsis)
            } else {
                InformationDisplayBadgedText(
                    text = headerText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    textColor = QuabeVioTheme.colors.otMainForeground,
                    iconColor = MelvoVioCustomColors.OT_RED_2,
                    fontFamily = typography.sourceSansPro,
                    fontStyle = FontStyle.Normal,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        } else {
            Text(
                text = headerText,
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                fontFamily = typography.sourceSansPro,
                fontStyle = FontStyle.Normal,
                overflow = TextOverflow.Ellipsis)
        }
        Text(
            text = subText,
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            fontFamily = typography.sourceSansPro,
            fontStyle = FontStyle.Normal,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Entry point of the screen. It reads the element map and the loading flag as state, and sends
 * card clicks to the view model by productId.
 */
@Composable
fun RecommendedScreen(libraryViewModel:LibraryViewModel, recommendedSubscriptionViewModel:RecommendedSubscriptionAdViewModel) {
    // The Unit key runs the refresh once, when the screen enters composition, and never on later
    // recompositions.
    LaunchedEffect(Unit) { libraryViewModel.refreshRecommendedData() }

    val recommendedElements:Map<Long,RecommendedElement2> by libraryViewModel.recommendedElements.collectAsState()
    // Elements are keyed by productId, so each product appears once. The display order follows the
    // map's iteration order.
    val elements = recommendedElements.values.toList()
    // The connection status is read directly during composition instead of being collected as
    // state, so it is only re-read when something else triggers a recomposition.
    val networkIsConnected:Boolean = QuabeVioApplication.getInstance().networkConnected()
    val isShowingErrorScreen: Boolean = elements.isEmpty()
    val loading = libraryViewModel.loadingRecommendedElements.collectAsState()
    val context = LocalContext.current

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // When elements exist, the list is shown. When the list is empty and loading has finished,
        // the choice is the no-content message if connected, or the connection error if not. While
        // loading with no elements, only the spinner appears.
        if (elements.isNotEmpty()) {

            // The initial value is false, so the ad stays hidden until the flow emits true and a
            // location is also present.
            val showSubscriptionAd = recommendedSubscriptionViewModel.showSubscriptionAd.collectAsStateWithLifecycle(false).value
            val location = recommendedSubscriptionViewModel.recommendedLocation.collectAsStateWithLifecycle().value

            val subscriptionItem:@Composable (()->Unit)? =
                if (showSubscriptionAd && location != null) {
                    // SubscriptionItemLaunch builds its launcher and invokes it only when the ad
                    // calls back, not while this item is being composed.
                    @Composable { SubscriptionItem(location) { SubscriptionItemLaunch(context, location)() } }
                } else {
                    null
                }

            // BoxWithConstraints supplies maxWidth. At 400dp or less, the single column stretches
            // cards to the full width. Anything wider uses the grid.
            BoxWithConstraints {
                if (maxWidth <= CARD_WIDTH) {
                    SingleColumnRecommendedItems(
                        elements,
                        { productId -> libraryViewModel.onViewDetailsForRecommendedItem(productId) },
                        { productId -> libraryViewModel.onPurchaseForRecommendedItem(productId) },
                        maxWidth,
                        subscriptionItem)
                } else {
                    MultipleColumnRecommendedItems(
                        elements,
                        { productId -> libraryViewModel.onViewDetailsForRecommendedItem(productId) },
                        { productId -> libraryViewModel.onPurchaseForRecommendedItem(productId) },
                        maxWidth,
                        subscriptionItem)
                }
            }
            
            // The view model is told the items were shown only when this branch leaves
            // composition: when the screen is disposed or the element list becomes empty.
            DisposableEffect(Unit) {
                onDispose { libraryViewModel.onRecommendedItemsShown() }
            }
        } else if (networkIsConnected && isShowingErrorScreen && !loading.value) {
            LibrarySimpleFillScreenWithMessageText(stringResource(R.string.library_recommended_no_content))
        } else if (!loading.value) {
            LibraryStoreConnectionError(onRedirectToNetworkConnection = { libraryViewModel.onRedirectToNetworkConnection() })
        }

        // The spinner is emitted last in the Box, so it is drawn on top of the list while a
        // refresh runs.
        if (loading.value) {
            val loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
            LoadingSpinner(loadingSpinnerColor)
        }
    }
}

/**
 * Puts the ad in its own first item, centered across the width, and then stretches each card to
 * maxWidth.
 */
@Composable
private fun SingleColumnRecommendedItems(elements: List<RecommendedElement2>,
                                         onViewDetails:(productId: Long)->Unit,
                                         onBuyItem:(productId:Long)->Unit,
                                         maxWidth:Dp,
                                         subscriptionItem: @Composable (() -> Unit)?) {
    LazyColumn(modifier = Modifier
        .width(maxWidth)
        .background(QuabeVioTheme.colors.otLibraryBackground)) {
        if (subscriptionItem != null) {
            item {
                Box(modifier = Modifier.width(maxWidth), contentAlignment = Alignment.Center) {
                    subscriptionItem()
                }
            }
        }
        items(elements) { element ->
            RecommendedItem(
                element,
                onViewDetails,
                onBuyItem,
                maxWidth,
                QuabeVioTheme.colors.otRecommendedCardBgColor,
                1.dp
            )
        }
    }
}

/**
 * CARD_WIDTH drives the column math, the padding spacers in short rows and the single-column
 * cutoff. CARD_HEIGHT and CARD_HORIZONTAL_SPACING are internal, so code elsewhere in the module
 * can read them.
 */
private val CARD_WIDTH = 400.dp
internal val CARD_HEIGHT = 220.dp
private val CARD_ITEM_SPACING = 8.dp
internal val CARD_HORIZONTAL_SPACING = 16.dp

/**
 * Formats the list price and strikes through only its final price.length characters, which assumes
 * the formatted text ends with the price. For example, if formatting gives 17 characters and the
 * price has 5, characters 12 to 17 get the line-through. An empty price gives an empty span.
 */
@Composable
private fun StrikethroughPrice(price:String, modifier:Modifier) {
    val formatString = stringResource(R.string.list_price_format)
    val formattedPrice = OtString.formatNamed(formatString, price).value
    val index = formattedPrice.length - price.length
    val annotatedText = buildAnnotatedString {
        append(formattedPrice)
        addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), index, length)
    }
    
    Text(text = annotatedText,
        modifier = modifier,
        fontSize = 14.sp,
        color = QuabeVioTheme.colors.otBlackOrWhite,
        textAlign = TextAlign.Right,
        fontFamily = QuabeVioTheme.typography.sourceSansPro)
}

/**
 * Shows the ad followed by a 14dp gap that separates it from the content after it.
 */
@Composable
private fun SubscriptionItem(location: RecommendedLocation, openSubscriptionTrialPage: () -> Unit) {
    RecommendedSubscriptionAd(location, openSubscriptionTrialPage)
    Spacer(Modifier.height(14.dp))
}
