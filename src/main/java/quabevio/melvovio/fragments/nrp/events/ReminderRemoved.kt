/*
 * Declares a class whose only data is the read-only Long reminderId, fixed at construction.
 */
package quabevio.melvovio.fragments.nrp.events

class ReminderRemoved(val reminderId: Long)
