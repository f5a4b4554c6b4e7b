/*
 * Pairs a ReaderCallbacks template with its image URL.
 */
package quabevio.melvovio.fragments.nrp.data

import unnamed.ReaderCallbacks

class CurrentTemplate(val template: ReaderCallbacks, val imageUrl: String)
