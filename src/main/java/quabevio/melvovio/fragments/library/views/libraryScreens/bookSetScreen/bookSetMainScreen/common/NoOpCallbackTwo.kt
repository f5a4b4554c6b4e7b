/*
 * Shared empty callback, passed where a handler is required but unused.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

internal val NoOpCallbackTwo = {}
