/*
 * Marker event with no fields, signalling a track not downloaded.
 */
package quabevio.melvovio.audio.events

class TrackNotDownloaded
