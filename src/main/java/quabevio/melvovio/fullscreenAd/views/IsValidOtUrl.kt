package quabevio.melvovio.fullscreenAd.views

import android.net.Uri

/**
 * True for a link the app handles itself through UrlUtil.handleCustomUrl: the "melvovio" scheme
 * (any case, as UrlUtil matches it) or the "ot" scheme of plan-template downloads.
 */
fun isValidOtUrl(url: String): Boolean {
    val scheme = Uri.parse(url).scheme ?: return false
    return scheme.equals("melvovio", ignoreCase = true) || scheme == "ot"
}
