/*
 * Marker type shared by every store row the parsers return.
 */
package quabevio.melvovio.store.data

interface IStoreRow
