/*
 * Wavy underline style that passes every constructor argument unchanged to BasicTextStyle.
 */
package quabevio.melvovio.fragments.subscriptions.repo

class WavyUnderlineStyle(text: String, range: IntRange, styleRanges: HashMap<FeedTextDecorationType, Collection<IntRange>>) :
    BasicTextStyle(text, range, styleRanges)
