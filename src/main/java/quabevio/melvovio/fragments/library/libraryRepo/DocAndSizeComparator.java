/*
 * Untyped comparator that casts both arguments to DocAndSize and delegates to
 * compareDocSizesDescending; any other argument type throws ClassCastException.
 */
package quabevio.melvovio.fragments.library.libraryRepo;

import java.util.Comparator;

public final class DocAndSizeComparator implements Comparator {

	@Override
	public final int compare( Object obj1, Object obj2 ) {
		return LibraryOffloadStorageRepo.compareDocSizesDescending((LibraryOffloadStorageRepo.DocAndSize) obj1, (LibraryOffloadStorageRepo.DocAndSize) obj2 );
	}
}
