/*
 * Immutable state for a screen listing a subscription's locked-in library items: the record may be
 * null, and it carries an open-slot count, loading, expiry and layout flags, and a no-argument
 * callback.
 */
package quabevio.melvovio.fragments.library.stateModels

import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import unnamed.SubscriptionRecord

/**
 * Being a data class, equals and copy cover every field, including the callback lambda, which
 * compares by reference.
 */
data class LibrarySubscriptionVolumesStateModel(
    val librarySub: SubscriptionRecord?,
    val volumesLockedIn: List<ILibraryItem>,
    val openSlots: Long,
    val loading: Boolean,
    val subExpired: Boolean,
    val isGrid: Boolean,
    val libraryViewMode: LibraryViewModeEnum,
    val timerExpiredReadyForNewSelection: () -> Unit
)
