/*
 * Returns a highlighter's object id, typed as Any so it can serve as an item key.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import unnamed.Highlighter

private object HighlighterIdSelector : (Highlighter) -> Any {
    override fun invoke(highlighter: Highlighter): Any {
        return highlighter.GetObjectId()
    }
}
