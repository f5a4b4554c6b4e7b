/*
 * Carries no fields, so an instance conveys only its type.
 */
package quabevio.melvovio.audio.readingplans.events

class AudioRPStartedPlaying {
}
