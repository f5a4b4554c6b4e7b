/*
 * Renders library cover art and the small controls drawn over it. The item and product entry
 * points turn their input into a product id, image data, placeholder drawable and document type,
 * then hand these to the shared LibraryImage. LibraryImage loads the image through a Coil
 * ImageRequest into a fixed-size box. The bitmap and server-URL variants build the same stacked
 * box themselves. The corner, badge, favorite and volume composables hold no state and pass clicks
 * straight to caller lambdas; only DownloadOverlay keeps animation state, cutting away a dark veil
 * as progress grows.
 */
package quabevio.melvovio.fragments.library.views.common

import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ILibraryImage
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.store.data.ProductFormEnum
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import kotlin.math.max
import unnamed.BookCover
import unnamed.LibraryProduct

/**
 * Entry point for an ILibraryItem: it takes the document type from the item's otDocument, picks
 * the matching placeholder and the stored image path, then delegates with the size from the
 * LibraryImageEnum in dp.
 */
@Composable
fun LibraryImage(libraryItem: ILibraryItem, type: LibraryImageEnum,
                        semiTransparent: Boolean=false,
                        showShadow: Boolean=true) {
    val alpha = if (semiTransparent) .4f else 1.0f
    // A false showShadow yields 0dp, which the shared LibraryImage passes to Modifier.shadow, so
    // no shadow is drawn.
    val shadow = if (showShadow) 10.dp else 0.dp
    // Computed once for this composition. If libraryItem changes later, the document type and
    // placeholder are computed again.
    val docType = remember(libraryItem) { libraryItem.otDocument.getDocumentType() }
    // Keyed on the type, so the placeholder lookup reruns only when the document type changes, not
    // on every new item.
    val missingResource = remember(docType) { getGenericMissingResource(docType) }

    // Read on each composition rather than remembered, so a changed path on the same item reaches
    // the request.
    val imageFilePath = libraryItem.imageFilePath

    LibraryImage(libraryItem.productId, imageFilePath, missingResource, docType,
        type.width.dp, type.height.dp, alpha, shadow)
}

/**
 * Works like the ILibraryItem overload but starts from a LibraryProduct, using its object id as
 * the cache key and a locally stored cover file as the source.
 */
@Composable
fun LibraryImageFromOtDocument(doc: LibraryProduct, type: LibraryImageEnum,
                        semiTransparent: Boolean=false,
                        showShadow: Boolean=true) {
    val alpha = if (semiTransparent) .4f else 1.0f
    val shadow = if (showShadow) 10.dp else 0.dp
    val docType = remember(doc) { doc.getDocumentType() }
    val missingResource = remember(docType) { getGenericMissingResource(docType) }
    // Not remembered, so the cover lookup runs on every recomposition. When it or its file is
    // null, imagePath is null and the placeholder drawable is what shows.
    val localCoverFile = BookCover.getCoverFile(doc)
    val imagePath = localCoverFile?.file?.absolutePath
    LibraryImage(doc.GetObjectId(), imagePath, missingResource, docType,
        type.width.dp, type.height.dp, alpha, shadow)
}

/**
 * Shared renderer. imageData goes to Coil unchanged, so it can be any model Coil accepts, and
 * placeholder doubles as the error image.
 */
@Composable
fun LibraryImage(
    productId: Long?, imageData: Any?, placeholder: Int, documentType: Int,
    width: Dp,
    height: Dp,
    alpha: Float = 1.0f,
    shadow: Dp = 10.dp,
){
    val context = LocalContext.current
    // With a product id, that id is the disk cache key, so a product reuses its cached image
    // whatever its data source. Without one, the key is the current time in milliseconds, which
    // differs on each build of the request.
    val imageRequest = ImageRequest.Builder(context)
        .data(imageData)
        .diskCacheKey(
            productId?.toString()
            ?: System.currentTimeMillis().toString())
        .diskCachePolicy(CachePolicy.ENABLED)
        .error(placeholder)
        .placeholder(placeholder)
        .build()
    // The box fixes the size, and FillBounds stretches the image to it without keeping aspect
    // ratio. Later Box children draw above earlier ones, so the overlay sits on the cover.
    Box (Modifier.size(width, height)) {
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
                .shadow(shadow)
                .alpha(alpha),
            contentScale = ContentScale.FillBounds,
        )
        // Only these document types get the book spine overlay
        if ( (documentType == 1) || (documentType == 5)){
            // The overlay gets neither the alpha nor the shadow, so it stays fully opaque over a
            // dimmed cover.
            Image(
                painterResource(R.drawable.store_book_overlay), null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * Maps a numeric document type to a fallback cover drawable; for example, 7 gives the audio cover
 * and 3 the book set cover. Any unlisted value, including 0 or negatives, gets the book cover.
 */
fun getGenericMissingResource(docType: Int): Int{
    return when(docType){
        1, 5 -> R.drawable.generic_missing_book_cover
        2, 7, 8 -> R.drawable.generic_missing_audio_cover
        3, 4 -> R.drawable.generic_bookset_cover
        else ->R.drawable.generic_missing_book_cover
    }
}

/**
 * Same lookup keyed by ProductFormEnum. AUDIO and VIDEO share the audio cover, and every other
 * form, listed or not, gets the book cover.
 */
fun getGenericMissingResource(productFormEnum: ProductFormEnum): Int {
    return when(productFormEnum){
        ProductFormEnum.AUDIO -> R.drawable.generic_missing_audio_cover
        ProductFormEnum.VIDEO -> R.drawable.generic_missing_audio_cover
        ProductFormEnum.BOOK_SET -> R.drawable.generic_missing_book_cover
        ProductFormEnum.SUBSET -> R.drawable.generic_missing_book_cover
        else -> R.drawable.generic_missing_book_cover
    }

}

/**
 * Draws an already decoded Bitmap at the enum's size with a fixed 10dp shadow. There is no loading
 * or placeholder, and the caller decides on the spine overlay rather than the document type.
 */
@Composable
fun LibraryImageBitmap(
    bitmap: Bitmap,
    type: LibraryImageEnum,
    addBookSpine: Boolean)
{
    Box(modifier = Modifier
        .size(width = type.width.dp, height = type.height.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The OT_WHITE_4 background sits behind the bitmap, so it shows through any
            // transparent pixels.
            Image(
                bitmap.asImageBitmap(), null,
                modifier = Modifier
                    .fillMaxSize()
                    .shadow(10.dp)
                    .background(MelvoVioCustomColors.OT_WHITE_4),
                contentScale = ContentScale.FillBounds
            )
            if (addBookSpine)
                Image(
                    painterResource(R.drawable.store_book_overlay), null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
        }
    }
}

/**
 * Loads a cover straight from a remote URL. The URL itself is the disk cache key, so identical
 * URLs share one cache entry across screens.
 */
@Composable
fun LibraryImageServerUrl(
                        url: String,
                        libraryImageEnum: LibraryImageEnum,
                        semiTransparent: Boolean=false,
                        showShadow: Boolean=true,
                        addBookSpine: Boolean) {
    val alpha = if (semiTransparent) .4f else 1.0f
    val shadow = if (showShadow) 10.dp else 0.dp
    // The placeholder is chosen from the image enum rather than a document type. It goes to
    // AsyncImage as its loading placeholder, and no error image is set here or on the request.
    val placeHolderPainter =
        if (LibraryImageEnum.isImageTypeAudioOrVideo(libraryImageEnum))
            painterResource(id = R.drawable.generic_missing_audio_cover)
        else
            painterResource(id = R.drawable.generic_missing_book_cover)

    // The outer box fixes the size, and the inner box layers the image and the optional spine.
    Box(modifier = Modifier
        .size(width = libraryImageEnum.width.dp, height = libraryImageEnum.height.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            val context = LocalContext.current
            val imageRequest = ImageRequest.Builder(context)
                .data(url)
                .diskCacheKey(url)
                .diskCachePolicy(CachePolicy.ENABLED)
                .build()
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
                    .shadow(shadow)
                    .alpha(alpha),
                placeholder = placeHolderPainter,
                contentScale = ContentScale.FillBounds,
            )

            if (addBookSpine)
                Image(
                    painterResource(R.drawable.store_book_overlay), null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
        }
    }
}

/**
 * colorTint recolors only the triangle; the store icon always uses the theme's corner icon color.
 */
@Composable
fun StoreLibraryCorner(onClick: () ->Unit, modifier: Modifier = Modifier,
                              colorTint: Color = QuabeVioTheme.colors.otLibraryStoreCornerBg) {
    // Clicks cover the whole box. The triangle sits at the top-start, and the 20dp store icon is
    // aligned to the top-end of the box, whose size comes from its children.
    Box(modifier = modifier.clickable(onClick = onClick), contentAlignment = Alignment.TopStart) {
        val img = QuabeVioTheme.icons.otBookCornerTriangle

        Icon(painterResource(id = img), null,
            tint = colorTint
        )
        Icon(painterResource(id= QuabeVioTheme.icons.otStore), null, modifier = Modifier.size(20.dp).align(Alignment.TopEnd),
            tint = QuabeVioTheme.colors.otLibraryStoreCornerIconColor
        )
    }
}

/**
 * Same stacked layout as StoreLibraryCorner, using the theme's download colors. The arrow has no
 * explicit size, so it keeps its painter's intrinsic size.
 */
@Composable
fun DownloadLibraryCorner(onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier = modifier.clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart) {
        Icon(
            painterResource(QuabeVioTheme.icons.otBookCornerTriangle),
            null,
            tint = QuabeVioTheme.colors.otLibraryDownloadCornerBg
        )
        Icon(
            painterResource(QuabeVioTheme.icons.otDownloadArrowWithBar),
            null,
            modifier = Modifier.align(Alignment.TopEnd),
            tint = QuabeVioTheme.colors.otLibraryDownloadCornerIconColor
        )
    }
}

/**
 * Same layout again, with the manage-audio colors and icon.
 */
@Composable
fun ManageAudioLibraryCorner(onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier = modifier.clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart) {
        Icon(
            painterResource(QuabeVioTheme.icons.otBookCornerTriangle),
            null,
            tint = QuabeVioTheme.colors.otLibraryManageAudioCornerBg
        )
        Icon(
            painterResource(QuabeVioTheme.icons.otDownloadArrowWith3Circles),
            null,
            modifier = Modifier.align(Alignment.TopEnd),
            tint = QuabeVioTheme.colors.otLibraryManageAudioCornerIconColor
        )
    }
}


/**
 * A single tinted icon. The click handler is appended to the caller's modifier, so the caller
 * controls placement entirely.
 */
@Composable
fun CancelDownloadLibraryCorner(onClick: () -> Unit, modifier: Modifier = Modifier) {
    Icon(
        painterResource(QuabeVioTheme.icons.otCancelCircle),
        null,
        modifier = modifier.clickable(onClick = onClick),
        tint = QuabeVioTheme.colors.otLibraryCancelDownloadIconColor
    )
}

/**
 * Draws a dark veil over a cover and cuts it away as download progress grows. curProgress is read
 * as a fraction from 0 to 1 and turned into degrees of sweep.
 */
@Composable
fun DownloadOverlay(type: ILibraryImage, curProgress: Float) {
    val localDensity = LocalDensity.current

    // remember has no key, so the starting arc sizes come from the type and density of the first
    // composition. They are written again only when progress completes, and animating them makes
    // the cut-out grow smoothly.
    val arcSizeState = remember { mutableStateOf(with(localDensity) { type.downloadArcSize.dp.toPx() })}
    val arcSize by animateFloatAsState(arcSizeState.value)
    val outerArcSizeState = remember { mutableStateOf(with(localDensity) { type.downloadOuterArcSize.dp.toPx() })}
    val outerArcSize by animateFloatAsState(outerArcSizeState.value)

    // Twice the larger side, so the finished arcs cover the whole image
    val fillSize = with(localDensity) { max(type.width, type.height).dp.toPx() } * 2

    // For example, curProgress 0.25 gives 90 degrees, swept clockwise from -90 (the top) to the
    // right side.
    val finalProg = 360f * curProgress

    // A reset to 0 snaps instead of animating back, and other changes tween over 100ms. Only when
    // the sweep lands exactly on 360, at curProgress 1, are both sizes set to fillSize. For a
    // 100x150dp type at density 2, that is 150dp, or 300px, doubled to 600px.
    val progress by animateFloatAsState(finalProg,
        animationSpec = if (curProgress == 0f) snap() else tween(100),
        finishedListener = {
            if (it == 360f){
                arcSizeState.value = fillSize
                outerArcSizeState.value = fillSize
            }
        }
    )

    // An alpha below 1 renders the layer offscreen, so the Src blend with a transparent color
    // clears pixels of this canvas only, not the content beneath.
    Canvas(modifier = Modifier.Companion.size(type.width.dp, type.height.dp)
        .graphicsLayer(alpha = .99f)) {
        // Fills the whole canvas with the dark translucent color that the two arcs then cut into.
        drawRect(MelvoVioCustomColors.OT_BLACK_1_B3, size = Size(size.width, size.height))
        // A pie wedge of diameter outerArcSize, centered on the canvas, sweeps progress degrees
        // from the top. Src replaces its pixels with transparency, exposing the cover.
        drawArc(
            color = Color.Transparent, -90f,
            progress, useCenter = true,
            topLeft = Offset(
                (size.width / 2) - outerArcSize / 2,
                (size.height / 2) - outerArcSize / 2
            ),
            size = Size(outerArcSize, outerArcSize),
            blendMode = BlendMode.Src
        )
        // A full circle stroked with width outerArcSize minus arcSize, also cleared. This cuts a
        // ring centered on the wedge's edge whatever the progress.
        drawArc(
            color = Color.Transparent,
            0f, 360f, useCenter = true,
            topLeft = Offset(
                (size.width / 2) - outerArcSize / 2,
                (size.height / 2) - outerArcSize / 2
            ),
            size = Size(outerArcSize, outerArcSize),
            style = Stroke(width = outerArcSize - arcSize),
            blendMode = BlendMode.Src
        )
    }
}

@Composable
fun LibraryBadge(onBadgeClicked: ()-> Unit, modifier: Modifier = Modifier) {
    // Same circular styling as the upsell badge below but with no content, so defaultMinSize
    // leaves it a 16dp circle.
    Row(
        modifier = modifier
            .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
            .background(color = QuabeVioTheme.colors.otBadgeColor, shape = CircleShape)
            .clip(CircleShape)
            .padding(horizontal = 4.dp)
            .clickable(onClick = onBadgeClicked),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
    }
}

@Composable
fun EditFavorites(isFavorite: Boolean, toggleItemAsFavorite: () -> Unit, modifier: Modifier = Modifier){
    // Shows the filled icon when isFavorite is true and the outlined one otherwise. The caller
    // owns the flag and must flip it in toggleItemAsFavorite for the icon to change.
    Image(painter = if (isFavorite)
            painterResource(id = QuabeVioTheme.icons.otFavoritesFilled)
        else
            painterResource(id = QuabeVioTheme.icons.otFavoritesOutlined),
        contentDescription = null,
        modifier = modifier.clickable(onClick = toggleItemAsFavorite))
}

@Composable
fun VolumeText(text: String, fontSize: TextUnit, modifier: Modifier = Modifier){
    // A black surface with 4dp rounded corners. Its size follows the text plus the 4dp and 1dp
    // padding.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        color = Color.Black
    ) {
        Text(
            text = text,
            modifier = Modifier
                .padding(horizontal = 4.dp, vertical = 1.dp),
            color = Color.White,
            fontSize = fontSize,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun NewBookSetUpsellsAvailableBadgeWithTotalNewText(
    newUpsellsAvailable: Int,
    onBadgeClicked: ()-> Unit,
    modifier: Modifier) {
    // defaultMinSize makes a one-digit count a 16dp circle, and since CircleShape rounds by half
    // the smaller side, wider counts become a pill. The background is painted before clip and
    // padding, while clickable comes after padding. The click region is therefore the content
    // inside the 4dp side padding.
    Row(
        modifier = modifier
            .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
            .background(color = QuabeVioTheme.colors.otBadgeColor, shape = CircleShape)
            .clip(CircleShape)
            .padding(horizontal = 4.dp)
            .clickable(onClick = onBadgeClicked),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count is printed as given, so 0 or negative values show too.
        Text(
            text = newUpsellsAvailable.toString(),
            color = QuabeVioTheme.colors.otWhiteOrBlack,
            fontSize = 13.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontWeight = FontWeight.W600,
            letterSpacing = 0.sp
        )
    }
}
