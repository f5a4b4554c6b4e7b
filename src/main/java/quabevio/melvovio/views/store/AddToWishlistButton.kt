/*
 * Draws a wishlist button whose look follows one Boolean state. When the item is on the wishlist,
 * it draws an outlined, bordered button with a checkmark icon; otherwise it draws a filled button
 * with only text. The view class keeps three Compose states: the wishlist flag, a hidden flag and
 * the tap callback. Its setters write these states, and because the composables read them, each
 * change recomposes the button. The callback starts as an empty lambda, so a tap before
 * setWishListCallback is called does nothing.
 */
package quabevio.melvovio.views.store

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Takes State holders instead of plain values, so reading .value happens in this composable and it
 * recomposes when the view's setters change the flag or the callback.
 */
@Composable
fun AddToWishListButton(wishListState: State<Boolean>, callback: State<() -> Unit>, modifier: Modifier = Modifier) {
    // The label follows the same flag as the branch below, so true gives store_on_wishlist and
    // false gives store_add_to_wishlist.
    val buttonText = if (wishListState.value) R.string.store_on_wishlist else R.string.store_add_to_wishlist
    if (wishListState.value) {
        // The callback is read during composition, so a callback set later reaches the button
        // through recomposition, not through a captured reference.
        val onClick = callback.value
        val shape = RoundedCornerShape(2.dp)
        val colors = ButtonDefaults.buttonColors(
            containerColor = QuabeVioTheme.colors.wishListButtonColors.onWishListColor,
        )
        val border = BorderStroke(1.dp, QuabeVioTheme.colors.wishListButtonColors.onWishListBorderColor)
        // On-wishlist variant: outlined shape with a 1 dp border, and the checkmark icon placed
        // after the text in the same row.
        OutlinedButton(
            modifier = Modifier.height(32.dp),
            onClick = onClick,
            shape = shape,
            colors = colors,
            border = border,
            content = {
                Text(
                    text = stringResource(id = buttonText),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                Icon(
                    painter = painterResource(id = R.drawable.ic_wishlist_checkmark),
                    contentDescription = "",
                    modifier = Modifier.size(25.dp).align(Alignment.CenterVertically),
                    tint = QuabeVioTheme.colors.wishListButtonColors.addToWishListColor
                )
            }
        )

    } else {
        // Not-on-wishlist variant: a filled button in the add colour, with no border or icon.
        val onClick = callback.value
        val shape = RoundedCornerShape(2.dp)
        val colors = ButtonDefaults.buttonColors(
            containerColor = QuabeVioTheme.colors.wishListButtonColors.addToWishListColor,
        )
        Button(
            modifier = Modifier.height(32.dp),
            onClick = onClick,
            shape = shape,
            colors = colors,
            content = {
                Text(
                    text = stringResource(id = buttonText),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        )
    }
}

/**
 * The view form of AddToWishListButton for layouts: the fragment tells it whether the product is on
 * the wishlist, what a tap does, and whether to hide it.
 */
class AddToWishlistButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {
    private val inWishList = mutableStateOf(false)
    private val hidden = mutableStateOf(false)
    /**
     * Starts as a no-op, so a tap works without error before a real callback is set.
     */
    private val callback = mutableStateOf<() -> Unit>({})

    /**
     * Writing the state recomposes Content, which switches the button between its two variants.
     */
    fun setInWishList(isInWishList: Boolean) {
        inWishList.value = isInWishList
    }

    fun setHideWishlistButton(hide: Boolean) {
        hidden.value = hide
    }

    /**
     * Replaces the tap action; the button picks up the new lambda on its next recomposition.
     */
    fun setWishListCallback(onClick: () -> Unit) {
        callback.value = onClick
    }

    @Composable
    override fun Content() {
        // When hidden, nothing is emitted, but the other states stay as they are, so unhiding
        // shows the last flag and callback again.
        if (!hidden.value) {
            // Wrapping the button in the theme gives it a scope for the QuabeVioTheme colours that
            // both variants read.
            QuabeVioTheme {
                AddToWishListButton(inWishList, callback)
            }
        }
    }
}
