/*
 * Function object that builds a new RGVideoAdView from the given Context on every call.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context
import quabevio.melvovio.relatedcontent.RGVideoAdView

private object BibleProjectAdHolderFactory : (Context) -> RGVideoAdView {
    override fun invoke(context: Context): RGVideoAdView {
        return RGVideoAdView(context)
    }
}
