/*
 * Event for the split window, carrying the annotation id to open.
 */
package quabevio.melvovio.fragments.split.events

data class OpenNoteInSplit(
    val annotationId: Long
) : ISplitWindowEvents
