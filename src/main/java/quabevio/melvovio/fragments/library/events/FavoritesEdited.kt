/*
 * Declares an empty class with no fields, usable only as a type marker.
 */
package quabevio.melvovio.fragments.library.events

class FavoritesEdited {
}
