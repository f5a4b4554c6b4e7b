/*
 * Serves two unrelated roles depending on its owner. invoke_2 treats the owner as a
 * WebTextViewProvider: it creates a web text view, registers it with the provider's tracker, and
 * makes it the active window when none is set. invoke_4 treats the owner as a ReadingLocation and
 * accepts library products of document type 1 or 3 that are visible, available and not the
 * location's own product.
 */
package unnamed;

import core.otReader.webTextView.otWebTextView;

public final class TextViewProvider implements UnaryFunction, ValueSupplier
{

	public final ComparableObject owner;


	public TextViewProvider(final ComparableObject owner)
	{
		this.owner = owner;

		return;
	}


	@Override
	public final Object invoke_2()
	{
		// Reading the static field makes sure its class is initialised first
		final LazyValue defaultProvider = WebTextViewProvider.defaultProvider;

		// This cast requires a WebTextViewProvider owner, while invoke_4 casts the same field to
		// ReadingLocation.
		final WebTextViewProvider webTextViewProvider = (WebTextViewProvider) this.owner;

		final otWebTextView create = otWebTextView.Create(LongValue.nextId(), 1);

		final VerseLocationTracker store = webTextViewProvider.store;

		store.windowObservers.addReference(create);

		// Only a view created while no window is active becomes active; later views are only
		// observed.
		if (store.currentWindow == null) store.setActiveWindow(create);

		return create;
	}


	@Override
	public final Object invoke_4(final Object input)
	{
		final LibraryProduct instance = (LibraryProduct) input;

		final int documentType = instance.getDocumentType();

		// Example: a visible, available product of type 3 whose id equals the location's product
		// id is rejected.
		return (documentType == 1 || documentType == 3) && instance.isVisibleInLibrary() && instance.isAvailable() && instance.GetObjectId() != ((ReadingLocation) this.owner).productId;
	}
}
