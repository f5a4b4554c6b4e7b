/*
 * Carries no fields, so an instance signals only by its type.
 */
package quabevio.melvovio.audio.readingplans.events

class IntroStarted {
}
