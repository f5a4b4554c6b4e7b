package quabevio.melvovio.consent

import unnamed.Callback
import unnamed.ConsentSettings

/**
 * Holds the first consent settings it is given; later values never replace it, so whichever of
 * invoke or trustRegion is read first decides.
 */
class TrustRegionHolder {
    companion object : Callback {
        private var region: ConsentSettings? = null

        override operator fun invoke(arg: Any?) {
            if (TrustRegionHolder.region == null) {
                // A null argument falls back to the shared instance, so region is never set to
                // null here.
                TrustRegionHolder.region = arg as ConsentSettings? ?: ConsentSettings.getInstance()
            }
        }

        val trustRegion: ConsentSettings
            get() {
                if (TrustRegionHolder.region == null) {
                    TrustRegionHolder.region = ConsentSettings.getInstance()
                }

                return TrustRegionHolder.region!!
            }
    }
}
