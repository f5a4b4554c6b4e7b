/*
 * Turns one of two lookups on an AnnotationReference into a ValueSupplier, so that a LazyValue can
 * compute it on first use: index 0 yields the label, and any other index yields the location
 * range.
 */
package core.otRelatedContent.results;

import unnamed.ValueSupplier;

public final class AnnotationReferenceFunction implements ValueSupplier {

	public final RCNotesQuerySection.AnnotationReference reference;
	public final int index;

	public AnnotationReferenceFunction(
		RCNotesQuerySection.AnnotationReference reference,
		int index
	) {
		this.index = index;
		this.reference = reference;
	}

	@Override
	public final Object invoke_2() {
		switch(index) {
		case 0:
			return RCNotesQuerySection.AnnotationReference.getAnnotationLabel(reference);
		default:
			return RCNotesQuerySection.AnnotationReference.getAnnotationRange(reference);
		}
	}

}
