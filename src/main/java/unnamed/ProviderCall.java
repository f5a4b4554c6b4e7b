/*
 * Supplier bound to a VerseRepository: kind 0 reads the product id from its data source, and any
 * other kind returns hasRows(null).
 */
package unnamed;

public final class ProviderCall implements ValueSupplier {
	public final VerseRepository owner;

	public final int kind;

	public ProviderCall(VerseRepository capturedParam1, int kind) {
		this.kind = kind;
		owner = capturedParam1;
	}

	@Override
	public final Object invoke_2() {
		switch (kind) {
			case 0:
				return ProductIdReader.getProductId(owner.dataSource);
			default:
				return owner.hasRows(null);
		}
	}
}
