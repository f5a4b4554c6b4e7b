/*
 * Shows the help screen about a missing purchase and offers a route to email support. The screen
 * is a Scaffold with a back-arrow top bar and a scrollable column: a title, three paragraphs built
 * from HTML string resources, and an underlined link. The top bar arrow and the system back
 * gesture share one lambda that pops the nav stack. Tapping the link navigates forward to the
 * email support route.
 */
package quabevio.melvovio.fragments.help.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.study.views.HtmlText
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.font.otFontManager

@Composable
fun MissingPurchaseScreen(navController: NavHostController) {
    // One lambda serves both the top bar arrow and the system back gesture, so both pop the same
    // NavHostController the same way.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }
    // While this screen is composed, BackHandler takes the system back press, so it pops the nav
    // stack instead of doing the activity's default back.
    BackHandler {
        onBackPressed()
    }

    // The column applies scaffoldPadding first so its content clears the top bar. The 16dp side
    // padding and verticalScroll come after it, so the padding stays outside the scrolling area.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBarWithBackArrow(
                header = stringResource(id = R.string.support),
                onBackPressed = onBackPressed
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .padding(scaffoldPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(
                    rememberScrollState()
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This title uses a plain Text. The body paragraphs below use HtmlText so that markup
            // in their string resources is rendered.
            Text(
                stringResource(id = R.string.missing_purchase),
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 26.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )

            // Puts a fixed 20dp gap between the title and the first paragraph.
            Spacer(modifier = Modifier.height(20.dp))

            // fromHtml in compact mode turns the resource's markup into a Spanned. The typeface
            // comes from casting the otFontManager singleton to AndroidFontManager, and that cast
            // throws ClassCastException if the instance is another type. maxLines of Int.MAX_VALUE
            // means the text is never truncated.
            HtmlText(
                spannedText = HtmlCompat.fromHtml(
                    stringResource(id = R.string.missing_purchase_line_1),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                ),
                fontSize = 18.sp,
                fontTypeface = (otFontManager.Instance() as AndroidFontManager).getTypeFace(
                    otFontManager.Instance().GetDefaultFont().face
                ),
                fontColor = QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb(),
                maxLines = Int.MAX_VALUE
            )

            HtmlText(
                spannedText = HtmlCompat.fromHtml(
                    stringResource(id = R.string.missing_purchase_line_2) + " <br> " + stringResource(
                        id = R.string.missing_purchase_line_3
                    ),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                ),
                fontSize = 18.sp,
                fontTypeface = (otFontManager.Instance() as AndroidFontManager).getTypeFace(
                    otFontManager.Instance().GetDefaultFont().face
                ),
                fontColor = QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb(),
                maxLines = Int.MAX_VALUE
            )

            // The fourth paragraph repeats the same font, size and colour, so all body text looks
            // the same.
            HtmlText(
                spannedText = HtmlCompat.fromHtml(
                    stringResource(id = R.string.missing_purchase_line_4),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                ),
                fontSize = 18.sp,
                fontTypeface = (otFontManager.Instance() as AndroidFontManager).getTypeFace(
                    otFontManager.Instance().GetDefaultFont().face
                ),
                fontColor = QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb(),
                maxLines = Int.MAX_VALUE
            )

            // align(CenterHorizontally) centres only this link, even though the column aligns its
            // children to the start.
            Text(
                text = stringResource(id = R.string.about_info_email_support),
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally)
                    .clickable {
                        // Each tap pushes a new entry onto the back stack. The values true and
                        // false are passed to withArgs to build the destination route.
                        navController.navigate(HelpScreenRoutes.EmailSupportScreen.withArgs(true, false))
                    },
                color = QuabeVioTheme.colors.otAccentColor,
                fontSize = 26.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textDecoration = TextDecoration.Underline
            )
        }
    }


}
