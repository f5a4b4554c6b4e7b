/*
 * Draws the store row for a multi-volume book set, plus a small button that buys, downloads, opens
 * or cancels an item. BookSetParentView is the public entry point. It stacks a volume-count label
 * over an optional cover image, then places the title and price block from BookSetParentText
 * beside the image. BuyButton picks its label and color from the download, install and ownership
 * flags in a fixed priority order. It then draws either an outlined button or an OTButton, with an
 * optional struck-out price after it. None of these composables hold state; taps go straight to
 * the callbacks passed in.
 */
package quabevio.melvovio.store.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.store.data.StoreImageEnum
import quabevio.melvovio.store.views.common.StoreImageServerUrl
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Renders the title and, when the conditions below hold, a price label and price row underneath.
 */
@Composable
private fun BookSetParentText(
    title: String,
    isAvailable: Boolean,
    price: String,
    strikeoutPrice: String,
    showStrikeoutPrice: Boolean
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is capped at two lines and ends in an ellipsis, so a long name cannot push the
        // price block out of the row.
        Text(
            text = title,
            color = QuabeVioTheme.colors.otStyledBackground,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        // The price block is shown only if the item is available and the price string differs from
        // the localized library_item_buy text. The check is plain string equality, so a price
        // equal to that text leaves only the title visible.
        if (isAvailable && stringResource(R.string.library_item_buy) != price) {
            Text(
                text = stringResource(id = R.string.olive_tree_price),
                color = QuabeVioTheme.colors.otStoreSecondaryForegroundColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = price,
                    color = QuabeVioTheme.colors.otBlackOrWhite,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
                // This flag is the only check; an empty strikeoutPrice still adds the 4dp spacer
                // and an empty struck-out Text.
                if (showStrikeoutPrice) {
                    Spacer(Modifier.width(4.dp))
                    // Centering the 12sp struck-out text vertically lines it up with the 16sp
                    // price beside it instead of pinning it to the top.
                    Text(
                        text = strikeoutPrice,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        textDecoration = TextDecoration.LineThrough,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

@Composable
private fun BookSetParentTopLabel(totalVolumesInSet: Int) {
    // String.format substitutes the count into the resource, so that resource needs a placeholder
    // that accepts an Int. For example, 5 fills its single placeholder with 5.
    val label = stringResource(R.string.store_available_in_volume_set).format(totalVolumesInSet)
    Text(
        text = label,
        color = QuabeVioTheme.colors.otDisplaySettingsForeground,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = QuabeVioTheme.typography.sourceSansPro
    )
}

@Composable
fun BookSetParentView(
    totalVolumesInSet: Int,
    imageUrl: String?,
    title: String,
    isAvailable: Boolean,
    price: String,
    strikeoutPrice: String,
    showStrikeoutPrice: Boolean,
    onProductPressed: () -> Unit
) {
    // Padding comes before clickable in the chain, so the tap area is inside the 16dp side
    // margins. A tap anywhere on the label, image or text calls onProductPressed.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable { onProductPressed() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BookSetParentTopLabel(totalVolumesInSet)
        Spacer(modifier = Modifier.height(5.dp))
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            // With a null URL no image is drawn, but the 16dp spacer below still indents the text
            // block.
            if (imageUrl != null) {
                StoreImageServerUrl(imageUrl, StoreImageEnum.BOOK_SET_PARENT)
            }
            Spacer(Modifier.width(16.dp))
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                BookSetParentText(title, isAvailable, price, strikeoutPrice, showStrikeoutPrice)
            }
        }
    }
}

@Composable
private fun BuyButton(
    price: String,
    strikeoutPrice: String,
    showStrikeoutPrice: Boolean,
    isOwned: Boolean,
    isDownloading: Boolean,
    isInstalled: Boolean,
    isBundle: Boolean,
    onBuyButtonPressed: () -> Unit

) {
    // Every branch below assigns both values, which Kotlin needs before buttonColor can be read.
    var buttonText = ""
    var buttonColor: Color

    // The branch order sets the priority: downloading, then installed, then owned, then unowned.
    // For example, isDownloading and isInstalled both true gives the cancel label.
    if (isDownloading) {
        buttonText = stringResource(id = R.string.cancel)
        buttonColor = QuabeVioTheme.colors.otBlackOrWhite8A
    } else if (isInstalled && isBundle) {
        buttonText = stringResource(id = R.string.store_buy_button_Installed)
        buttonColor = QuabeVioTheme.colors.otStyledBackground
    } else if (isInstalled && !isBundle) {
        buttonText = stringResource(id = R.string.open)
        buttonColor = QuabeVioTheme.colors.otStyledBackground
    } else if (isOwned) {
        buttonText = stringResource(id = R.string.download)
        buttonColor = QuabeVioTheme.colors.otStyledBackground
    } else {
        // An unowned item shows its price as the button label.
        buttonText = price
        buttonColor = QuabeVioTheme.colors.otWhiteOrBlack
    }

    Row(
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        // Owned, downloading and installed items share an outlined button with a 1dp
        // styled-background border and an otWhiteOrBlack container. Only the text color changes
        // between these states.
        if (isOwned || isDownloading || isInstalled) {
            val borderStroke = BorderStroke(1.dp, QuabeVioTheme.colors.otStyledBackground)
            val downloadingButtonColor = ButtonDefaults.buttonColors(
                containerColor = QuabeVioTheme.colors.otWhiteOrBlack
            )

            // The fixed 24dp by 96dp size with zero content padding keeps the label inside the
            // small button.
            OutlinedButton(
                onClick = onBuyButtonPressed,
                modifier = Modifier
                    .height(24.dp)
                    .width(96.dp),
                shape = RoundedCornerShape(2.dp),
                colors = downloadingButtonColor,
                border = borderStroke,
                contentPadding = PaddingValues(0.dp)
            ) {
                // The close icon appears before the cancel label only while downloading.
                if (isDownloading) {
                    Icon(
                        painter = painterResource(id = QuabeVioTheme.icons.otClose),
                        contentDescription = "",
                        modifier = Modifier.align(Alignment.CenterVertically),
                        tint = QuabeVioTheme.colors.otBlackOrWhite8A
                    )
                }
                Text(
                    text = buttonText,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = buttonColor,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // Purchasable items use OTButton at the same 24dp by 96dp size, with the price as its
            // label.
            OTButton(
                buttonText,
                onBuyButtonPressed,
                Modifier
                    .height(24.dp)
                    .width(96.dp),
                buttonColor,
                fontSize = 14.sp,
                contentPadding = PaddingValues(0.dp)
            )
        }
        // Unlike the price block in BookSetParentText, this checks only the flag and the price
        // text, not ownership or install state. An owned item can therefore still show a
        // struck-out price next to its button.
        if (showStrikeoutPrice && stringResource(R.string.library_item_buy) != price) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = strikeoutPrice,
                modifier = Modifier.align(Alignment.CenterVertically),
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textDecoration = TextDecoration.LineThrough,
                maxLines = 1
            )
        }
    }
}
