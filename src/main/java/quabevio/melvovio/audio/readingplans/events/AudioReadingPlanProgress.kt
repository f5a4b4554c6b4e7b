/*
 * Wraps one read-only Long progress value set at construction, with no range enforced.
 */
package quabevio.melvovio.audio.readingplans.events

public class AudioReadingPlanProgress(progressPercent: Long) {
    val progressPercent: Long = progressPercent
}
