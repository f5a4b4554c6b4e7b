/*
 * Shows a scrollable help page on using audio. The page has a back-arrow top bar, a title, three
 * blocks of HTML-formatted help text from string resources, and a tappable email-support link. The
 * system back gesture and the top-bar arrow run one shared callback that pops the navigation back
 * stack, while the link pushes the email support route onto the same controller. Each HTML block
 * is parsed by HtmlCompat in compact mode and drawn in the font manager's default typeface and the
 * theme's display foreground color.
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
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.fragments.study.views.HtmlText
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.font.otFontManager

@Composable
fun UsingAudioScreen(navController: NavHostController) {
    // BackHandler and the top bar both get this one lambda, so both back paths behave the same and
    // return to the screen that pushed this one.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }

    // While this composable is in composition, it takes the system back press away from the
    // activity.
    BackHandler(onBack = onBackPressed)
    // Also used as the Scaffold container color, so the whole screen behind the content shares the
    // library background.
    val otLibraryBackground =  QuabeVioTheme.colors.otLibraryBackground;

    // The Scaffold hands out padding for the top bar. The Column applies that first and then its
    // own 16 dp side inset, so scrolled text starts below the bar.
    Scaffold(modifier = Modifier
        .fillMaxSize(),
        topBar = {
            TopBarWithBackArrow(header = stringResource(R.string.support),
                onBackPressed = onBackPressed
            )
        },
        containerColor = otLibraryBackground
    ) { padding ->
        Column(modifier = Modifier
            .padding(padding)
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.using_audio),
                color = QuabeVioTheme.colors.otDisplaySettingsForeground,
                fontSize = 26.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
            // Fixed 20 dp gap between the title and the first HTML block.
            Spacer(modifier = Modifier.height(20.dp))
            // The typeface comes from the otFontManager singleton's default font face. The cast
            // requires that instance to be an AndroidFontManager, the type that offers
            // getTypeFace.
            HtmlText(
                HtmlCompat.fromHtml(stringResource(R.string.using_audio_line_1), HtmlCompat.FROM_HTML_MODE_COMPACT),
                18.sp,
                (otFontManager.Instance() as AndroidFontManager).getTypeFace(otFontManager.Instance().GetDefaultFont().face),
                QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb(),
                Int.MAX_VALUE
            )
            // Four resources joined with three <br> tags become one HTML string, so after parsing
            // each part starts on its own line within a single HtmlText.
            val text = stringResource(R.string.using_audio_line_2) + " <br> " +
                    stringResource(R.string.using_audio_line_3) + " <br> " +
                    stringResource(R.string.using_audio_line_4) + " <br> " +
                    stringResource(R.string.using_audio_line_5)
            HtmlText(
                HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT),
                18.sp,
                (otFontManager.Instance() as AndroidFontManager).getTypeFace(otFontManager.Instance().GetDefaultFont().face),
                QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb(),
                Int.MAX_VALUE
            )
            // Line six stays a separate block rather than being joined into the string above.
            HtmlText(
                HtmlCompat.fromHtml(stringResource(R.string.using_audio_line_6), HtmlCompat.FROM_HTML_MODE_COMPACT),
                18.sp,
                (otFontManager.Instance() as AndroidFontManager).getTypeFace(otFontManager.Instance().GetDefaultFont().face),
                QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb(),
                Int.MAX_VALUE
            )
            // Centered, underlined text in the accent color. A tap calls navigate rather than
            // popBackStack, so pressing back on the email screen returns here.
            Text(text = stringResource(R.string.about_info_email_support),
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textDecoration = TextDecoration.Underline,
                fontSize = 26.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable {
                        navController.navigate(HelpScreenRoutes.EmailSupportScreen.withArgs(true, false))
                    },
                color = QuabeVioTheme.colors.otAccentColor
            )
        }
    }
}
