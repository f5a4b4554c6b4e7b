/*
 * Draws the top bar for an image view: a back icon, a single-line title, and an overflow icon that
 * opens a dropdown with Open and Fullscreen entries. Whether the menu shows is held in remembered
 * local state. Tapping the overflow icon sets it true; dismissing the menu or picking an item sets
 * it false, and an item clears it before running its callback. The background comes from
 * LocalBackgroundColor when that is non-null, and otherwise from the theme's bottom bar colors.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.TopAppBar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The three callbacks run only on taps; the function returns nothing, and all menu state stays
 * inside it.
 */
@Composable
fun RGImageToolbar(title : String?,  onBackPressed: () -> Unit, onOpen: () -> Unit, onFullscreen: () -> Unit) {
    // remember keeps the menu's open flag across recompositions, so the menu stays open while the
    // bar redraws; the flag resets to false if the bar leaves composition.
    val showMenu = remember{ mutableStateOf(false)  }
    // Read from the nearest provider at this call site; a null value sends the background to the
    // theme's bottom bar color.
    val color = LocalBackgroundColor.current
    TopAppBar(
        title = {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // Padding comes before clickable, so the 10 dp gap beside the arrow is not part of
                // the tap area.
                Icon(
                    painter = painterResource(QuabeVioTheme.icons.otBackArrow),
                    contentDescription = stringResource(id = R.string.back),
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .clickable(onClick = onBackPressed)
                        .align(Alignment.CenterVertically),
                    tint = QuabeVioTheme.colors.otTertiaryForeground
                )
                // A null title shows as empty text, and a long one is cut to one line ending in an
                // ellipsis.
                Text(text = title ?: "",
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        },
        backgroundColor =
        color ?:  QuabeVioTheme.colors.composeBottomBarColors.backgroundColor,
        actions = {
            Icon(
                painter = painterResource(id = R.drawable.ic_more_vert_24dp),
                contentDescription = "more items",
                modifier = Modifier
                    .clickable(onClick = {
                        showMenu.value = true
                    })
                    .padding(start = 8.dp, end = 8.dp),
                tint = QuabeVioTheme.colors.otDisplaySettingsForeground
            )
            CommonDropdownMenu(showMenu.value, { showMenu.value = false }, content = {
                val vectorOpen = painterResource(id = R.drawable.ic_open_24dp)
                CommonDropDownMenuItem(itemName = stringResource(id = R.string.open), icon = vectorOpen, onClick = {
                    showMenu.value = false
                    onOpen()
                })
                val vectorFullscreen = painterResource(id = R.drawable.ic_fullscreen_24dp)
                CommonDropDownMenuItem(itemName = stringResource(id = R.string.fullscreen), icon = vectorFullscreen, onClick = {
                    showMenu.value = false
                    onFullscreen()
                })
            })
        }
    )
}
