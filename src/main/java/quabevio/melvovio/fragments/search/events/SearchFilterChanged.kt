/*
 * Declares an empty class: an instance carries no data beyond its type.
 */
package quabevio.melvovio.fragments.search.events

class SearchFilterChanged
