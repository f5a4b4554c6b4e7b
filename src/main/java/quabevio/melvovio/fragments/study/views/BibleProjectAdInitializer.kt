/*
 * Function object that runs initAd on whatever RGVideoAdView it receives.
 */
package quabevio.melvovio.fragments.study.views

import quabevio.melvovio.relatedcontent.RGVideoAdView

private object BibleProjectAdInitializer : (RGVideoAdView) -> Unit {
    override fun invoke(view: RGVideoAdView) {
        view.initAd()
    }
}
