/*
 * Reads the bundled consent manifest two ways: through the ConsentManager singleton's settings as
 * loaded at start, and by parsing the raw text with ConsentManifest.parse. It checks the version,
 * the group order, and one service's group and English name. It also checks that consent status
 * starts at 0, and that changed text or a cut-off end makes parsing throw
 * InvalidManifestException.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otReader.trust.InvalidManifestException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.R

/**
 * The bundled consent manifest (raw/consent_manifest) as the start reads it: its groups and
 * services, no consent until the user gives one, and a manifest whose text does not match its
 * signature is refused.
 */
@RunWith(AndroidJUnit4::class)
class ConsentManifestTest {

    /**
     * Reads the whole raw resource as UTF-8; use closes the stream.
     */
    private fun rawManifest(): String = ApplicationProvider.getApplicationContext<android.content.Context>()
        .resources.openRawResource(R.raw.consent_manifest).use { String(it.readBytes(), Charsets.UTF_8) }

    @Test
    fun startLoadsTheBundledManifestWithoutConsent() {
        val manifest = ConsentManager.getInstance().settings
        assertEquals(1L, manifest.consentVersion)
        assertEquals(listOf("strictly_necessary", "analytics", "messaging"),
            (0 until manifest.consentGroups.Length()).map { (manifest.consentGroups.get(it.toLong()) as ContentSection).key })
        val push = manifest.findServiceByKey("firebase_messaging")
        assertEquals("messaging", push.children.key)
        assertEquals("Push messages", push.displayName.GetString("en"))
        assertEquals(0, ConsentManager.getInstance().getConsentStatus("firebase_messaging"))
    }

    @Test
    fun manifestNotMatchingItsSignatureIsRefused() {
        val text = rawManifest()
        assertEquals(3, ConsentManifest.parse(ByteStore2(text)).consentGroups.Length())
        assertThrows(InvalidManifestException::class.java) {
            // Changing a single letter of the text must fail the check.
            ConsentManifest.parse(ByteStore2(text.replace("Push messages", "Push messagez")))
        }
        assertThrows(InvalidManifestException::class.java) {
            // Keeping the text only up to its last closing brace drops whatever follows, and that
            // text must also be refused.
            ConsentManifest.parse(ByteStore2(text.substring(0, text.lastIndexOf('}') + 1)))
        }
    }
}
