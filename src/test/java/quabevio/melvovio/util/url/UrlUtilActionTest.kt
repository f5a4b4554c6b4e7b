/*
 * Checks UrlUtil.getActionFromUrl, which turns an in-app link into an action name. Mostly the
 * first segment after the scheme names the action, though some segments are renamed:
 * change_setting gives settings and mystuff/messages gives message. A few actions need a further
 * segment or the exact path, and anything else, including a web link or null, gives unknown.
 */
package quabevio.melvovio.util.url

import org.junit.Assert.assertEquals
import org.junit.Test

/** The action name that UrlUtil reports for an in-app link (melvovio://...). */
class UrlUtilActionTest {

    @Test
    fun inAppLinkIsNamedByItsFirstSegment() {
        // The segments after the deciding one play no part here: fonts, theme/dark and the product
        // number do not change the result.
        assertEquals("settings", UrlUtil.getActionFromUrl("melvovio://settings/fonts"))
        assertEquals("settings", UrlUtil.getActionFromUrl("melvovio://change_setting/theme/dark"))
        assertEquals("store", UrlUtil.getActionFromUrl("melvovio://store/product/16583"))
        assertEquals("bible", UrlUtil.getActionFromUrl("melvovio://bible/45.8.8"))
        assertEquals("message", UrlUtil.getActionFromUrl("melvovio://mystuff/messages/10000897"))
    }

    @Test
    fun newAccountLoginIsToldApartFromLogin() {
        // Only the trailing segment new tells login_new_account apart from plain login.
        assertEquals("login_new_account", UrlUtil.getActionFromUrl("melvovio://login/new"))
        assertEquals("login", UrlUtil.getActionFromUrl("melvovio://login"))
    }

    @Test
    fun readingPlanAndVotdMustMatchTheWholePath() {
        assertEquals("reading_plan", UrlUtil.getActionFromUrl("melvovio://mystuff/readingplans/984322104"))
        assertEquals("reading_plan_store", UrlUtil.getActionFromUrl("melvovio://mystuff/readingplans/more"))
        // Under mystuff/readingplans only an id such as 984322104 or the word more is named, so
        // featured falls through to unknown, as does votd with a trailing reference.
        assertEquals("unknown", UrlUtil.getActionFromUrl("melvovio://mystuff/readingplans/featured"))
        assertEquals("votd", UrlUtil.getActionFromUrl("melvovio://votd"))
        assertEquals("unknown", UrlUtil.getActionFromUrl("melvovio://votd/1.1"))
    }

    @Test
    fun otherLinksAreUnknown() {
        assertEquals("unknown", UrlUtil.getActionFromUrl("https://example.com/settings"))
        assertEquals("unknown", UrlUtil.getActionFromUrl(null))
    }
}
