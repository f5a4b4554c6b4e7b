/*
 * Drives UrlUtil.handleCustomUrl on a main activity built by Robolectric and checks what each
 * in-app link does: the activity it starts and the extras on that intent, or the setting it
 * writes. Started intents are read back one at a time from the activity's shadow, so each check
 * sees the intent of the link handled just before it. Links with no known action, a foreign scheme
 * or a missing giveaway code must start nothing.
 */
package quabevio.melvovio.util.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.melvovio.bible.ui.settings.FontFragment;
import com.melvovio.bible.ui.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.search.SearchBookContentActivity;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;

import unnamed.SettingsManager;

/** In-app links (melvovio://...) as the main activity's UrlUtil routes them. */
@RunWith(AndroidJUnit4.class)
public class UrlUtilRoutingTest {

    private QuabeVioMainActivity main;
    private UrlUtil urls;

    @Before
    public void setUp() {
        // the main activity registers itself with ActivityManager and builds its UrlUtil on itself
        main = Robolectric.buildActivity(QuabeVioMainActivity.class).get();
        // The ActivityManager instance is not kept; it is built only for what its constructor does
        // with main.
        new ActivityManager(main);
        urls = new UrlUtil(main);
    }

    @Test
    public void settingsLinkOpensTheNamedScreenOrTheSettingsList() {
        urls.handleCustomUrl("melvovio://settings/fonts");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        // The fragment to show travels in the :android:show_fragment extra; an unknown name still
        // opens Settings but without that extra.
        assertEquals(FontFragment.class.getName(), intent.getStringExtra(":android:show_fragment"));

        urls.handleCustomUrl("melvovio://settings/unknown");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra(":android:show_fragment"));
    }

    @Test
    public void scrollLinkWritesTheScrollDirectionSetting() {
        urls.handleCustomUrl("melvovio://change_setting/scroll/horizontal");
        // Any direction other than vertical, even an unknown one like diagonal, stores true under
        // setting 145. The vertical check reads with a default of true, so a missing value could
        // not pass it.
        assertTrue(SettingsManager.getInstance().readBool(145, false));
        urls.handleCustomUrl("melvovio://change_setting/scroll/diagonal");
        assertTrue(SettingsManager.getInstance().readBool(145, false));
        urls.handleCustomUrl("melvovio://change_setting/scroll/vertical");
        assertFalse(SettingsManager.getInstance().readBool(145, true));
    }

    @Test
    public void themeLinkChangesTheReadingMode() {
        urls.handleCustomUrl("melvovio://change_setting/theme/dark");
        assertEquals(ReadingModeThemeEnum.NIGHT_THEME, ReadingModeUtils.Companion.getInstance().getReadingMode().getValue());
        urls.handleCustomUrl("melvovio://change_setting/theme/default");
        assertEquals(ReadingModeThemeEnum.DEFAULT_THEME, ReadingModeUtils.Companion.getInstance().getReadingMode().getValue());
    }

    @Test
    public void productLinkOfABookNotInTheLibraryOpensItsProductPage() {
        urls.handleCustomUrl("melvovio://product/16583?source=messaging");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OTFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ProductFragment.class.getName(), intent.getStringExtra("fragmentClassName"));
        // The number after product/ arrives as a long ProductID extra, and the query after ? is
        // passed whole as params.
        assertEquals(16583L, intent.getLongExtra("ProductID", 0));
        assertEquals("source=messaging", intent.getStringExtra("params"));
    }

    @Test
    public void loginLinkOpensTheLoginAskingForANewAccountOnlyForNew() {
        urls.handleCustomUrl("melvovio://login/new");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("create-account", false));

        urls.handleCustomUrl("melvovio://login");
        // Reading with a default of true means this check passes only if create-account is set and
        // false.
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("create-account", true));
    }

    @Test
    public void searchLinkWithAPercentSignOpensTheSearch() {
        urls.handleCustomUrl("melvovio://search/100%");
        // Idling the main looper runs any work the link posted before the started intent is read.
        // The bare % in the link must not stop the search from opening.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchBookContentActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void linkWithoutAnActionOpensNothing() {
        urls.handleCustomUrl("melvovio://");
        urls.handleCustomUrl("melvovio://nowhere/1");
        urls.handleCustomUrl("https://example.com/settings/fonts");
        // One null check covers all three links, since any intent they started would still be
        // queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void giveawayLinkWithoutACodeOpensNothing() {
        urls.handleCustomUrl("melvovio://store/giveaway");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
