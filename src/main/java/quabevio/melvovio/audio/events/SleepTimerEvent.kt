/*
 * Sleep timer event; as a data class, two events are equal when their shouldStop flags match.
 */
package quabevio.melvovio.audio.events

data class SleepTimerEvent(val shouldStop: Boolean)
