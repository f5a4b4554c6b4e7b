/*
 * Shows a store image in a box sized from a StoreImageEnum's width and height in dp, taken either
 * from a Bitmap in memory or from a URL loaded through Coil's AsyncImage. Both variants stretch
 * the picture with ContentScale.FillBounds, so its aspect ratio is not kept.
 */
package quabevio.melvovio.store.views.common

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import quabevio.melvovio.store.data.StoreImageEnum
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun StoreImageBitmap(bitmap: Bitmap, type: StoreImageEnum) {
    // The image fills this box, so the enum alone sets the on-screen size.
    Box(
        modifier = Modifier.size(width = type.width.dp, height = type.height.dp)
    ) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    }
}

@Composable
fun StoreImageServerUrl(url: String, storeImageEnum: StoreImageEnum) {
    Box(
        modifier = Modifier.size(width = storeImageEnum.width.dp, height = storeImageEnum.height.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The request sets only the URL, with no placeholder or error image, so the box stays
            // empty until loading succeeds.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(url)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
