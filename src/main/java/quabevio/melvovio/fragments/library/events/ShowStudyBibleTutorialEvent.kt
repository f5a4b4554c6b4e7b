/*
 * Carries no data; its type alone signals showing the study bible tutorial.
 */
package quabevio.melvovio.fragments.library.events

class ShowStudyBibleTutorialEvent
