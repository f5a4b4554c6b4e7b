/*
 * Renders a product detail screen: a loading spinner until the product detail arrives, then a
 * scrolling page with the title, cover image, publisher, authors, an optional action button,
 * expandable features and the description. The product data comes from StoreProductPageStateModel.
 * The action button depends on productPageTypeEnum. For volume subscriptions it reads the picker
 * state from the shared SubscriptionVolumesRepo view model. Choosing or removing a volume there
 * calls onBackPressed, so the screen closes after the change.
 */
package quabevio.melvovio.store.product.views

import android.text.Spanned
import android.util.TypedValue
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTButtonCustomContent
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.library.libraryRepo.SubscriptionVolumesRepo
import quabevio.melvovio.fragments.library.models.ILibraryImage
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumePickerStateModel
import quabevio.melvovio.store.data.Feature
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.store.product.models.ProductPageTypeEnum
import quabevio.melvovio.store.product.stateModels.StoreProductPageStateModel
import quabevio.melvovio.store.util.StoreCustomLinkMovementMethod
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.themes.QuabeVioTheme
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

@Composable
fun SimplifiedProductView(
    productPageStateModel: StoreProductPageStateModel,
    onBackPressed: () -> Unit
){
    // The handler is created with enabled = false, so it does not intercept system back;
    // navigation back from this screen goes through the top bar arrow or the subscription button.
    BackHandler(enabled = false) {
        onBackPressed()
    }

    Scaffold(
        topBar = { TopBarWithBackArrow("", onBackPressed) },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { innerPadding: PaddingValues ->

        if(productPageStateModel.productDetail == null){
            LoadingSpinner(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
        }else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Title caps the text at two lines and ends with an ellipsis when it is longer.
                Title(productPageStateModel.productDetail)

                Spacer(modifier = Modifier.height(8.dp)) //make configurable spacer comp?

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The image gets a fixed DpSize chosen from the product form, so the text
                    // column beside it takes the remaining width.
                    ProductImage( productPageStateModel.productDetail)

                    Spacer(modifier = Modifier.width(4.dp))

                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Publisher(productPageStateModel.productDetail)
                        Author(productPageStateModel.productDetail)

                        // Only the subscription page types show a button; SIMPLIFIED and any other
                        // type leave the column with just publisher and author.
                        when (productPageStateModel.productPageTypeEnum) {
                            ProductPageTypeEnum.VOLUME_SUBSCRIPTION -> {
                                // If the shared picker view model is null, no button is drawn;
                                // collectAsStateWithLifecycle collects the volumes flow only while
                                // the lifecycle is at least STARTED and recomposes on each new
                                // value.
                                SubscriptionVolumesRepo.subscriptionPickerViewModel?.run {
                                    val volumesPickerStateModel = volumesStateModel.collectAsStateWithLifecycle().value
                                    SubscriptionVolumePickerButton(productPageStateModel.productId, productPageStateModel.productDetail, volumesPickerStateModel, onBackPressed)
                                }
                            }

                            ProductPageTypeEnum.VOLUME_SIMPLE_BROWSE -> {
                                // Shown while browsing volumes without a subscription: the button
                                // is disabled with an empty click handler, so it only displays the
                                // subscribe-to-add message.
                                OTButton(
                                    buttonText = stringResource(R.string.subscription_subscribe_to_add),
                                    onClick = {  },
                                    modifier = Modifier,
                                    buttonBgColor = QuabeVioTheme.colors.otWhiteOrGrey,
                                    fontSize = 18.sp,
                                    buttonEnabled = false
                                )
                            }

                            ProductPageTypeEnum.SIMPLIFIED -> {}

                            else -> {}
                        }
                    }
                }

                HorizontalDivider(
                    modifier = Modifier
                        .padding(vertical = 5.dp),
                    color = QuabeVioTheme.colors.otDrawerDivider
                )

                //Features
                Features(productPageStateModel.productDetail)

                Spacer(modifier = Modifier.height(10.dp)) //make configurable spacer comp?

                //Description (html string)
                Description(productPageStateModel.productDetail)
            }
        }
    }
}

@Composable
private fun Title(detail: ProductDetail){
    Text(
        text = detail.title,
        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

@Composable
private fun ProductImage(detail: ProductDetail){
    // AUDIO and FEATURE products use the audio grid dimensions; every other form, including
    // E_TEXT, uses the standard grid item dimensions.
    val imageSize = when(detail.productForm){
        ProductFormEnum.AUDIO, ProductFormEnum.FEATURE -> {
            val image: ILibraryImage = LibraryImageEnum.TABLET_GRID_AUDIO
            DpSize(image.width.dp, image.height.dp)
        }
        else -> {
            val image: ILibraryImage = LibraryImageEnum.TABLET_GRID_ITEM
            DpSize(image.width.dp, image.height.dp)
        }
    }
    Box(
        modifier = Modifier.size(imageSize),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(
                    StoreUtils.requestBitmapUrlForProductForm(
                        detail.productId,
                        detail.productForm
                    )
                )
                .diskCacheKey(detail.productId.toString())
                .diskCachePolicy(CachePolicy.ENABLED)
                .placeholder(R.drawable.generic_missing_book_cover)
                .build(),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
            contentDescription = null
        )

        // Box draws children in order, so the book overlay is painted on top of the cover for
        // E_TEXT products only.
        if (detail.productForm == ProductFormEnum.E_TEXT) {
            Image(
                painter = painterResource(id = R.drawable.store_book_overlay),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                contentDescription = null
            )
        }
    }
}

//TODO: Move out to common?
@Composable
fun Publisher(productDetail: ProductDetail){
    // Only the label and colon are semibold; the publisher name is appended in the default weight.
    val text = buildAnnotatedString {
        withStyle(style = SpanStyle(fontWeight = FontWeight.SemiBold)) {
            append(stringResource(id = R.string.library_publisher))
            append(": ")
        }
        append(productDetail.publisher)
    }

    Text(
        text = text,
        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
        fontSize = 16.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

@Composable
fun Author(productDetail: ProductDetail){
    // Authors render only when the list is non-null and non-empty; otherwise the composable emits
    // nothing and takes no space.
    if(productDetail.authors != null && productDetail.authors?.isEmpty() != true) {
        val text = buildAnnotatedString {
            withStyle(style = SpanStyle(fontWeight = FontWeight.SemiBold)) {
                append(stringResource(id = R.string.store_authors))
                append(": ")
            }
            // Names are joined with a comma and space, e.g. ["A", "B"] becomes "A, B".
            append(productDetail.authors?.joinToString(", "))
        }

        Text(
            text = text,
            color = QuabeVioTheme.colors.otDisplaySettingsForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

    }
}

@Composable
private fun SubscriptionVolumePickerButton(productId: Long, detail: ProductDetail, model: LibrarySubscriptionVolumePickerStateModel, onBackPressed : () -> Unit){
    // Both flags use remember without keys, so they are computed from the model once on first
    // composition; later changes to volumesLockedIn or volumesChosen do not update them while this
    // composable stays in the composition.
    val isVolumeLocked = remember { mutableStateOf(model.volumesLockedIn.map{
        it.productId
    }.contains(productId))}
    val isVolumeAdded = remember{ mutableStateOf(model.volumesChosen.containsKey(productId))}

    val buttonEnabled : Boolean
    val onclick : () -> Unit
    val message : String
    val buttonColor : Color
    val icon : ImageVector?

    if(isVolumeLocked.value){
        onclick = {  }
        buttonColor = QuabeVioTheme.colors.otDisabledButtonColor
        message = stringResource(id = R.string.subscription_active)
        buttonEnabled = false
        icon = Icons.Default.Lock
    }else if (isVolumeAdded.value){
        // The volume is already chosen, so the toggle removes it; the screen then closes through
        // onBackPressed.
        onclick = { model.onToggleVolumeChosen.invoke(productId, detail); onBackPressed() }
        buttonColor = QuabeVioTheme.colors.otDestructiveColor
        message = stringResource(id = R.string.subscription_remove)
        buttonEnabled = true
        icon = Icons.Default.RemoveCircleOutline
    }else{
        onclick = { model.onToggleVolumeChosen.invoke(productId, detail); onBackPressed() }
        buttonColor = QuabeVioTheme.colors.otAccentColor
        // Enabled only when the subscription row has a slot count and chosen plus locked volumes
        // are below it. For example, with 5 slots, 2 chosen and 2 locked gives 4 < 5 and the
        // button is enabled; 3 chosen and 2 locked gives 5, which is not below 5, so the button is
        // disabled and shows the selections-full message.
        buttonEnabled = model.librarySub?.getInt64AtColumnNamed("selection_slot_count") != null && (model.volumesChosen.size + model.volumesLockedIn.size) < model.librarySub.getInt64AtColumnNamed("selection_slot_count")

        message = if(buttonEnabled){
            stringResource(id = R.string.subscription_add)
        }else{
            stringResource(id = R.string.subscription_all_selections_full)
        }

        // No icon is shown in the full state, and the spacer before the icon is skipped as well.
        icon = if(buttonEnabled){
            Icons.Default.Add
        }else{
            null
        }
    }


    // The same onclick, colour and enabled flag chosen above are passed straight through, so the
    // disabled states never run the toggle.
    OTButtonCustomContent(
        onClick = onclick,
        content = {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = message,
                    color = QuabeVioTheme.colors.otBlackOrWhite,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )

                if (icon != null) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = QuabeVioTheme.colors.otBlackOrWhite
                    )
                }
            }
        },
        modifier = Modifier,
        buttonBgColor = buttonColor,
        buttonEnabled = buttonEnabled
    )
}

//Features
@Composable
private fun Features(detail: ProductDetail){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.library_features),
            color = QuabeVioTheme.colors.otDisplaySettingsForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )

        // Each feature is added as its own row with its own expand state; an empty feature list
        // leaves only the heading.
        detail.features.forEach {
            Feature(it)
        }
    }
}

@Composable
private fun Feature(feature: Feature){
    // The expanded state is remembered per Feature call, so each row toggles on its own; it starts
    // collapsed.
    val expanded = remember{ mutableStateOf(false)}
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable{expanded.value = !expanded.value },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(feature.imageUrl)
                    .diskCacheKey(feature.imageUrl)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build(),
                modifier = Modifier
                    .size(24.dp),
                colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otDisplaySettingsForeground),
                contentDescription = null,
            )

            Text(
                text = feature.name,
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The description grows from and collapses toward the top edge, so the icon row stays in
        // place while it animates.
        AnimatedVisibility(
            visible = expanded.value,
            enter = expandVertically(
                expandFrom = Alignment.Top
            ),
            exit = shrinkVertically(
                shrinkTowards = Alignment.Top
            )
        ) {
            Text(
                text = feature.description,
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 30
            )
        }

    }
}

//update for html format for descriptions?
//Description
@Composable
private fun Description(detail: ProductDetail){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The description section repeats the product title in bold as its heading.
        Text(
            text = detail.title,
            color = QuabeVioTheme.colors.otDisplaySettingsForeground,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )

        // The cast requires description to hold a Spanned at runtime; any other type throws
        // ClassCastException here.
        HTMLText(detail.description as Spanned)
    }
}

//update for html format for descriptions?
@Composable
private fun HTMLText(spanned : Spanned){
    // The colours are converted to ARGB ints before the view is built, because the TextView APIs
    // take int colours.
    val linkTextColor = QuabeVioTheme.colors.otAccentColor.toArgb()
    val textColor = QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb()

    // The factory runs only when the view is first created, so the colours, font and size are set
    // once; the update block assigns the spanned text whenever this composable recomposes.
    AndroidView(
        factory = {
            BaseTextView(it).apply {
                setLinkTextColor(linkTextColor)
                // A movement method is required for the TextView to handle touches on links in the
                // spanned text; the links use linkTextColor.
                movementMethod = StoreCustomLinkMovementMethod(it)
                setTextColor(textColor)
                setFamilyAndStyle("SourceSansPro", "regular")
                setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
            }
        },
        update = { textView ->
            textView.text = spanned
        }
    )
}
