package quabevio.melvovio.events

/**
 * Event fired when the translation for the Verse Of The Day setting has been changed.
 */
class VOTDTranslationChangedEvent
