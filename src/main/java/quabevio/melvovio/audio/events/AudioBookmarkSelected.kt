/*
 * Event carrying the AudioLocation of a selected bookmark.
 */
package quabevio.melvovio.audio.events

import unnamed.AudioLocation

class AudioBookmarkSelected(val location: AudioLocation)
