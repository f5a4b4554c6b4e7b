/*
 * Declares an empty class with no properties, so an instance carries nothing but its type.
 */
package quabevio.melvovio.fragments.nrp.events

class AudioVerseChosen
