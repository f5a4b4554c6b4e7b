/*
 * Renders feed content as Compose UI: a bold header, body text, a brand logo and a feed image. The
 * two text composables draw nothing when their text is null or blank. Otherwise they build an
 * annotated string from the text and its decorations, pick the dark or light colour by isDark, and
 * fall back to black. Both images are loaded asynchronously through Coil from a URL.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.fragments.subscriptions.data.Body
import quabevio.melvovio.fragments.subscriptions.data.Heading
import quabevio.melvovio.fragments.subscriptions.data.Image
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun BigHeader(heading: Heading, isDark: Boolean) {
	if (heading.text.isNullOrBlank()) return

	val annotatedString = getAnnotatedStringWithTextDecorations(heading.text, heading.textDecorations)
	// Only the variant matching isDark is read, so with isDark true, a null textDarkColor and a
	// set textColor, the header still renders black.
	val color = when {
		isDark -> heading.textDarkColor?.toColor()
		else -> heading.textColor?.toColor()
	}

	// Alignment comes from the heading itself and defaults to centred when getAlignment returns
	// null.
	Text(
		text = annotatedString,
		modifier = Modifier.fillMaxWidth(),
		color = color ?: Color.Black,
		fontSize = 24.sp,
		fontWeight = FontWeight.Bold,
		fontFamily = QuabeVioTheme.typography.sourceSansPro,
		textAlign = heading.getAlignment() ?: TextAlign.Center
	)
}

@Composable
internal fun Body(body: Body, isDark: Boolean, textAlign: TextAlign) {
	if (body.text.isNullOrBlank()) return

	val annotatedString = getAnnotatedStringWithTextDecorations(body.text, body.textDecorations)
	val color = when {
		isDark -> body.textDarkColor?.toColor()
		else -> body.textColor?.toColor()
	}

	Text(
		text = annotatedString,
		modifier = Modifier.fillMaxWidth(),
		color = color ?: Color.Black,
		fontSize = 16.sp,
		fontFamily = QuabeVioTheme.typography.sourceSansPro,
		textAlign = textAlign
	)
}

@Composable
internal fun RowScope.BrandLogoImage(logoUrl: String) {
	// The 40dp offset moves the drawn logo down without changing its layout slot, so it can
	// overlap whatever sits below it in the row.
	AsyncImage(
		model = ImageRequest.Builder(LocalContext.current)
			.data(logoUrl)
			.build(),
		contentDescription = null,
		modifier = Modifier
			.height(50.dp)
			.align(Alignment.Top)
			.offset(y = 40.dp)
	)
}

@Composable
internal fun FeedImage(image: Image, isDark: Boolean) {
	// Both the light and dark URLs and both dimensions are required, even though only one URL is
	// shown.
	if (image.url.isNullOrBlank() || image.urlDark.isNullOrBlank()) return
	if (image.width == null || image.height == null) return

	val modifier = if (image.width != null && image.height != null) {
		// The width-to-height ratio makes the image's height follow the available width.
		Modifier.aspectRatio(image.width!! / image.height!!)
	} else {
		Modifier
	}

	val imageUrl: String? = when {
		isDark -> image.urlDark
		else -> image.url
	}

	AsyncImage(
		model = ImageRequest.Builder(LocalContext.current)
			.data(imageUrl)
			.build(),
		contentDescription = null,
		modifier = modifier,
		contentScale = ContentScale.Fit
	)
}
