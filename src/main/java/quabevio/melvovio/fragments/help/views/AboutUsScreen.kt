/*
 * Builds the About screen in Compose: a top bar with back navigation, a bottom toolbar with a
 * terms dropdown and an email support button, and a scrolling body of text blocks. Some body text
 * is used as plain resource strings. Other blocks are assembled as HTML by the private builder
 * functions, parsed with HtmlCompat and shown through HTMLText, which hosts a classic TextView so
 * links respond to taps. The system back press and the top bar arrow both pop the help nav
 * controller. Dropdown items either open an external page with an ACTION_VIEW intent or navigate
 * to another help route. The footer combines build info, package info from PackageManager and the
 * current year, each read whenever the screen composes.
 */
package quabevio.melvovio.fragments.help.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import androidx.navigation.NavHostController
import quabevio.melvovio.BuildConfig
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.OTLogoImage
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.themes.QuabeVioTheme
import core.otFoundation.application.otApplication
import java.util.Calendar
import unnamed.ApiCompat
import unnamed.MutableText
import unnamed.OtString

/**
 * Every navigation on this screen goes through helpNavController, so its graph must contain the
 * help routes used below.
 */
@Composable
fun AboutUsScreen(helpNavController: NavHostController) {
    // One lambda serves both the system back press and the top bar arrow, so the two always behave
    // the same.
    val onBackPressed: () -> Unit = { helpNavController.popBackStack() }
    BackHandler(onBack = onBackPressed)

    // The context is captured here because the intent, toast and string-builder code runs outside
    // composable scope and cannot call stringResource.
    val context = LocalContext.current
    val backgroundColor = QuabeVioTheme.colors.otLibraryBackground

    Scaffold(
        topBar = {
            BasicTopBarWithDivider(stringResource(id = R.string.my_stuff_about_bible), onBackPressed)
        },
        bottomBar = {
            var showDropdownMenu by remember { mutableStateOf(false) }
            Column (
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .background(color = QuabeVioTheme.colors.otToolbarBackground)
                        .height(54.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically)
                {
                    // The button only sets the remembered flag to true; the dropdown below reads
                    // that flag, so opening and closing the menu is pure state.
                    OTTextOnlyButton(
                        buttonText = stringResource(id = R.string.about_terms_ellipsis),
                        textColor = QuabeVioTheme.colors.otAccentColor,
                        onButtonClick = { showDropdownMenu = true },
                        fontSize = 16.sp
                    )

                    // Tapping outside the menu calls onDismissRequest, which clears the same flag
                    // the button set.
                    CommonDropdownMenu(
                        expanded = showDropdownMenu,
                        onDismissRequest = { showDropdownMenu = false },
                        modifier = Modifier.background(color = QuabeVioTheme.colors.otTertiaryBackground)
                    ) {
                        CommonDropDownMenuItem(stringResource(id = R.string.about_terms_of_service)) {
                            // Each item clears the flag first, so the menu is already closed when
                            // the user returns from the opened page or route.
                            showDropdownMenu = false
                            try {
                                // The page opens in whatever app handles a view intent for the
                                // URI; if no app handles it, startActivity throws
                                // ActivityNotFoundException, which the catch below handles.
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("https://www.vendor.example/eula")
                                    resolveActivity(context.packageManager)
                                }
                                context.startActivity(intent)
                            } catch (ex: ActivityNotFoundException) {
                                // On failure the exception is logged under the "help_articles"
                                // category at level 4, and the user only sees a generic error
                                // toast while the screen stays as it is.
                                CoreLogger.LogMessage(
                                    "ActivityNotFoundException with outwardUrlLink: About Us Terms Of Service\n${ex.message}\n${ex.stackTrace}",
                                    "help_articles",
                                    4
                                )
                                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                            }
                        }
                        // Same pattern as the terms item; only the target page and the log text
                        // differ.
                        CommonDropDownMenuItem(stringResource(id = R.string.privacy_policy)) {
                            showDropdownMenu = false
                            try {
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("https://www.vendor.example/privacy_policy")
                                    resolveActivity(context.packageManager)
                                }
                                context.startActivity(intent)
                            } catch (ex: ActivityNotFoundException) {
                                CoreLogger.LogMessage(
                                    "ActivityNotFoundException with outwardUrlLink: About Us Privacy Policy\n${ex.message}\n${ex.stackTrace}",
                                    "help_articles",
                                    4
                                )
                                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                            }
                        }
                        // The license list is a route inside the help graph, so back returns to
                        // this screen.
                        CommonDropDownMenuItem(stringResource(id = R.string.about_software_licenses)) {
                            showDropdownMenu = false
                            helpNavController.navigate(route = HelpScreenRoutes.SoftwareLicensesScreen.route)
                        }
                    }

                    // Two boolean arguments are passed to the email support route through
                    // withArgs; the route itself decides what they mean.
                    OTTextOnlyButton(
                        buttonText = stringResource(id = R.string.about_info_email_support),
                        textColor = QuabeVioTheme.colors.otAccentColor,
                        onButtonClick = {
                            helpNavController.navigate(
                                route = HelpScreenRoutes.EmailSupportScreen.withArgs(true, false)
                            )
                        },
                        fontSize = 16.sp
                    )
                }
            }
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(
                    horizontal = 45.dp,
                    vertical = 10.dp
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo has only its top corners rounded so it sits over the bordered card below.
            OTLogoImage(shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))

            Column(
                modifier = Modifier
                    .background(color = QuabeVioTheme.colors.otPopupBackground)
                    .border(1.dp, QuabeVioTheme.colors.otDrawerDivider, RoundedCornerShape(4.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The about_line_01 and about_line_03 strings are wrapped as plain SpannedString,
                // so they are not parsed as HTML; the other blocks go through fromHtml, which
                // turns their anchor markup into clickable link spans.
                HTMLText(SpannedString(stringResource(id = R.string.about_line_01)))
                HTMLText(spannedString = HtmlCompat.fromHtml(getBrandedContent1(context), HtmlCompat.FROM_HTML_MODE_LEGACY))
                HTMLText(SpannedString(stringResource(id = R.string.about_line_03)))
                HTMLText(spannedString = HtmlCompat.fromHtml(getBrandedContent2(context), HtmlCompat.FROM_HTML_MODE_LEGACY))
                HTMLText(spannedString = HtmlCompat.fromHtml(getBrandedContent3(context), HtmlCompat.FROM_HTML_MODE_LEGACY))
                Spacer(modifier = Modifier.height(15.dp))
            }
            // The footer sits below the bordered card, not inside it.
            HTMLText(spannedString = HtmlCompat.fromHtml(getFooterString(context), HtmlCompat.FROM_HTML_MODE_LEGACY))
        }
    }
}

/**
 * Each call creates its own TextView. The factory runs once per view, while update runs again on
 * recomposition, so a new spannedString replaces the old text.
 */
@Composable
fun HTMLText(
    spannedString: Spanned,
) {
    // Theme colors are read here in composable scope because the factory lambda is not composable
    // and cannot read the theme itself.
    val linkColor = QuabeVioTheme.colors.otAccentColor.toArgb()
    val textColor = QuabeVioTheme.colors.otDisplaySettingsForeground.toArgb()
    AndroidView(
        factory = { context -> BaseTextView(context).apply {
            setLinkTextColor(linkColor)
            // Without LinkMovementMethod the URL spans would still be drawn in the link color but
            // would not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            setTextColor(textColor)
            setFamilyAndStyle("SourceSansPro", "regular")
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        }},
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(top = 16.dp),
        update = {
            it.text = spannedString
        }
    )
}

/**
 * The branded app name is filled into about_line_02_branded through named placeholder formatting.
 * The url resource's format placeholders are filled with the "see all apps" label, and the two
 * parts are joined with a space.
 */
private fun getBrandedContent1(context: Context): String {
    val appName = OtString(context.getString(R.string.nkjv_branded_app_name))
    val aboutLine02 = OtString.formatNamed(context.getString(R.string.about_line_02_branded), appName).value
    val melvoVioBibleMainUrl = String.format(
        context.getString(R.string.url_olive_tree_bible_app),
        context.getString(R.string.about_see_all_apps)
    )

    return "$aboutLine02 $melvoVioBibleMainUrl"
}

/**
 * All three social links are built the same way, by filling each url resource's placeholders with
 * its label. The result has the shape "<line_04> <facebook>, <twitter>, <and> <instagram>!", where
 * the word for "and" comes from a localized string.
 */
private fun getBrandedContent2(context: Context): String {
    val facebook = String.format(
        context.getString(R.string.url_facebook),
        context.getString(R.string.about_social_facebook)
    )
    val twitter = String.format(
        context.getString(R.string.url_twitter),
        context.getString(R.string.about_social_twitter)
    )
    val instagram = String.format(
        context.getString(R.string.url_instagram),
        context.getString(R.string.about_social_instagram)
    )

    return "${context.getString(R.string.about_line_04)} $facebook, " +
            "$twitter, ${context.getString(R.string.sub_and)} $instagram!"
}

/**
 * The three parts are joined with spaces: about_line_05, the support url filled with about_line_06
 * as its label, and then about_line_07.
 */
private fun getBrandedContent3(context: Context): String {
    return "${context.getString(R.string.about_line_05)} " +
            "${String.format(context.getString(R.string.url_support), context.getString(R.string.about_line_06))} " +
            context.getString(R.string.about_line_07)
}

private fun getFooterString(context: Context): String {
    val buildInfo = otApplication.Instance().GetBuildId()
    // Only one trailing ".0" is removed. For example, "7.4.0" becomes "7.4", "7.4.1" stays
    // unchanged, and "7.0.0" becomes "7.0".
    val buildVytVersion = buildInfo.version.value.removeSuffix(".0")
    var appPackage: String
    var versionName: String?
    try {
        // On API 33 and later the overload that takes a flags object is used; older releases get
        // the int-flags overload with 0.
        val pkgInfo =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.packageManager.getPackageInfo(context.packageName, ApiCompat.packageInfoFlagsNone())
            else
                context.packageManager.getPackageInfo(context.packageName, 0)

        appPackage = pkgInfo.packageName
        versionName = pkgInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        appPackage = context.getString(R.string.unknown)
        versionName = null
    }
    val olivePackageName = MutableText(appPackage)
    val sb = MutableText()
    val vytBranch = MutableText(buildInfo.version)

    // The whole footer is HTML that the caller parses with HtmlCompat, so markup such as <br> and
    // &copy; must stay valid HTML.
    sb.appendString("<p style=\"text-align: center;\">")
    sb.appendString(context.getString(R.string.product_version))
    sb.appendString(": ")
    sb.appendString(buildVytVersion)
    sb.appendString(" ")
    sb.appendString(context.getString(R.string.build))
    sb.appendString(": ")
    // The build number and reader version are appended as fixed literals, not read from the
    // package or build info.
    sb.appendString("2462")
    sb.appendString("<br>")
    sb.appendString(context.getString(R.string.reader_version))
    sb.appendString(": ")
    sb.appendString("ff41716983")

    // Only package names containing "beta" get an extra build entry. It prefers versionName and
    // falls back to the build version text when versionName is null.
    if (appPackage.contains("beta")) {
        sb.appendString(context.getString(R.string.build))
        sb.appendString(": ")

        if (versionName == null) {
            sb.appendText(vytBranch)
        } else {
            sb.appendString(versionName)
        }
    }

    sb.appendString("<br>")
    sb.appendString(context.getString(R.string.build_id))
    sb.appendString(": ")
    sb.appendText(olivePackageName)

    // The build time is rendered with its own toString, so its format depends on how BuildConfig
    // declares it.
    val bt = BuildConfig.buildTime

    sb.appendString("<br>")
    sb.appendString(bt.toString())

    val year = Calendar.getInstance().get(Calendar.YEAR)
    sb.appendString("<br>")
    sb.appendString("${context.getString(R.string.about_info_copyright)} &copy; 1998-${year} Example Vendor Inc.")
    sb.appendString("</p>")

    // The accumulated HTML is returned as a String for the caller to parse with fromHtml.
    return sb.buffer.toString()
}
