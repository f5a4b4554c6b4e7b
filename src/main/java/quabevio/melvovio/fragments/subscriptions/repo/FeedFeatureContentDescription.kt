/*
 * Groups the colors, texts, image and trial details of a feature promo; only promoColors is
 * required and every other part may be null.
 */
package quabevio.melvovio.fragments.subscriptions.repo

class FeedFeatureContentDescription(
    val promoColors: FeedFeaturePromoColors,
    val header: FeedTextContent?,
    val topBody: FeedTextContent?,
    val middleBody: FeedTextContent?,
    val lowerBodyImgUrl: FeedFeatureLowerBodyImgUrl?,
    val buttonText: FeedTextContent?,
    val trialDetails: FeedFeatureTrialDetails?)
