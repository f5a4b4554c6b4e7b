/*
 * Holds one annotation id as a Long, fixed when the object is built.
 */
package quabevio.melvovio.fragments.split.events

class OpenNoteInSplitEvent(val annotationId: Long)
