/*
 * Builds a related-content section of the user's own annotations that match either an entity or a
 * set of search words. The constructor chosen fixes the label, the add-note item and a query
 * selector. LoadData runs that query and turns plain notes into note items. It folds bookmarks and
 * highlights into two titled reference groups, whose entries compute their label and location
 * lazily.
 */
package core.otRelatedContent.results;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCAddNoteItem;
import core.otRelatedContent.items.RCAnnotation;

import unnamed.NotesQueryInvoker;
import unnamed.AnnotationLocation;
import unnamed.ReadingLocation;
import unnamed.AnnotationManager;
import unnamed.ReaderHandle;
import unnamed.StringResources;
import unnamed.ValueSupplier;
import unnamed.ObjectSet;
import unnamed.ObjectArray;
import unnamed.ComparableObject;
import unnamed.ObjectList2;
import unnamed.Annotation;
import unnamed.OtString;
import unnamed.CancelToken;
import unnamed.LazyValue;

public class RCNotesQuerySection extends RCSection {

	private ObjectSet mWords;
	private RCEntity mEntity;
	private IRCItem mAddNoteItem;
	/**
	 * Defaults to true, so every load appends the add-note item unless this is turned off before
	 * LoadData.
	 */
	private boolean mIncludeAddNote = true;

	private ValueSupplier mQuery;

	private String mLabel;

	private ReaderHandle mProvider;

	public void SetIncludeAddNote(boolean value) {
		mIncludeAddNote = value;
	}

	/**
	 * Only checks the provider and sets the fixed section title; the other constructors fill in
	 * the query, the label and the add-note item.
	 */
	public RCNotesQuerySection(ReaderHandle provider) {
		super(StringResources.localizer.getStringResource("rg_my_notes_etc"), null);
		if (provider == null)
			throw new otArgumentNullException("provider");
		mProvider = provider;
	}

	public RCNotesQuerySection(RCEntity entity) {
		this(AnnotationManager.getInstance(), entity);
	}

	/**
	 * The entity must be non-null because its title is read at once; that title becomes the label
	 * used in the group titles.
	 */
	public RCNotesQuerySection(ReaderHandle provider, RCEntity entity) {
		this(provider);

		mEntity = entity;
		mLabel = mEntity.GetTitle();
		mAddNoteItem = RCAddNoteItem.Make(mEntity);

		// Selector 0 goes with the entity fields set above.
		mQuery = new NotesQueryInvoker(this, 0);
	}

	public RCNotesQuerySection(String... words) {
		this(AnnotationManager.getInstance(), words);
	}

	public RCNotesQuerySection(ReaderHandle provider, String... words) {
		this(provider);

		mWords = new ObjectSet(new String[0]);
		String label = null;
		// The first word becomes the label, so the words ("grace", "faith") give the label
		// "grace"; with no words the label is the empty string.
		for (String word : words) {
			if (label == null) {
				label = word;
			}
			mWords.add(word);
		}

		if (label == null) {
			label = "";
		}

		mLabel = label;
		mAddNoteItem = RCAddNoteItem.Make(mLabel);
		// Selector 1 goes with mWords.
		mQuery = new NotesQueryInvoker(this, 1);
	}

	// Query entry point for sections built from an entity
	public static ObjectArray queryEntityItems(RCNotesQuerySection section) {
		return section.queryEntityItemsFor();
	}

	private ObjectArray queryEntityItemsFor() {
		// The provider must be an AnnotationManager here or the cast throws ClassCastException;
		// the same holds for the word query.
		return ((AnnotationManager)this.mProvider).findAnnotationsByEntity(this.mEntity);
	}

	// Query entry point for sections built from search words
	public static ObjectArray queryWordItems(RCNotesQuerySection section) {
		return section.queryWordItemsFor();
	}

	private ObjectArray queryWordItemsFor() {
		return ((AnnotationManager)this.mProvider).searchAnnotations(this.mWords);
	}

	@Override
	public ObjectArray LoadData(
		final int maxItems,
		final CancelToken cancelToken
	) {
		// Every element of the result is cast to Annotation in the loop below.
		final ObjectArray annotations = (ObjectArray)this.mQuery.invoke_2();

		final ObjectList2 items = new ObjectList2(IRCItem.class);

		// Both group titles are formatted from the label, for example the bookmarks resource
		// filled in with the entity title.
		final AnnotationCrossReferences bookmarks = new AnnotationCrossReferences(
			OtString.formatNamedToString(
				StringResources.localizer.getStringResource("rg_my_bookmarks_on_XSX"),
				this.mLabel
			)
		);

		final AnnotationCrossReferences highlights = new AnnotationCrossReferences(
			OtString.formatNamedToString(
				StringResources.localizer.getStringResource("rg_my_highlights_on_XSX"),
				this.mLabel
			)
		);

		for (long i = 0, count = annotations.length; i < count; ++i) {
			final Annotation annotation = (Annotation)annotations.elements[(int)i];
			final int typeId = annotation.getAnnotationType();

			// Type 1 becomes a note item, 16 a highlight, and 256 or 4096 a bookmark; any other
			// type is dropped.
			switch(typeId) {

			case 1: {
				items.addItem(
					new RCAnnotation(
						this.mProvider,
						annotation.GetObjectId()
					)
				);
				break;
			}

			case 16:{
				highlights.Append(annotation);
				break;
			}

			case 256:
			case 4096: {
				bookmarks.Append(annotation);
				break;
			}

			} // end switch
		}

		// Output order is fixed: notes in query order, then the add-note item, then bookmarks,
		// then highlights, with empty groups left out.
		if (this.mIncludeAddNote) {
			items.addItem(this.mAddNoteItem);
		}

		if (bookmarks.CountReferences() > 0L) {
			items.addItem(bookmarks);
		}

		if (highlights.CountReferences() > 0L) {
			items.addItem(highlights);
		}

		return items.toTypedList();
	}

	/**
	 * Collects annotations under one title as a cross-reference group that has no source location
	 * and no subtitle.
	 */
	public static class AnnotationCrossReferences extends ComparableObject implements ICrossReferencesGroup {

		private ObjectList2 _references;
		private String _title;

		public void Append(Annotation annotation) {
			_references.addItem(new AnnotationReference(annotation));
		}

		@Override
		public long CountReferences() {
			return _references.items.size();
		}

		@Override
		public ObjectArray GetReferences() {
			return _references.toTypedList();
		}

		@Override
		public otVerseLocation GetSourceLocation() {
			return null;
		}

		@Override
		public String GetSubtitle() {
			return null;
		}

		@Override
		public String GetTitle() {
			return this._title;
		}

		public AnnotationCrossReferences(String title) {
			this._title = title;
			this._references = new ObjectList2(ICrossReference.class);
		}
	}

	public static class AnnotationReference extends ComparableObject implements ICrossReference {

		private LazyValue _label;
		private LazyValue _location;
		private Annotation _annotation;

		/**
		 * Neither value is computed here; each LazyValue calls back through
		 * AnnotationReferenceFunction, with index 0 for the label and index 1 for the location.
		 */
		public AnnotationReference(Annotation annotation) {
			_annotation = annotation;
			_label = new LazyValue(
				new AnnotationReferenceFunction(this, 0)
			);
			_location = new LazyValue(
				new AnnotationReferenceFunction(this, 1)
			);
		}

		public static AnnotationLocation getAnnotationRange(AnnotationReference reference) {
			return reference.locationFromAnnotation();
		}

		public static String getAnnotationLabel(AnnotationReference reference) {
			return reference.labelFromAnnotation();
		}

		// Uses the annotation's title, falling back to the text of its location range
		private String labelFromAnnotation() {
			// The fallback reads GetStart and GetEnd, which forces the lazy location value to be
			// computed if it was not already.
			OtString title = _annotation.getTitle();
			if (title != null && title.value.length() > 0)
				return title.value;

			otLocationRange locationRange = new otLocationRange(
				GetStart(),
				GetEnd()
			);

			return locationRange.toDisplayString(false).value;
		}

		private AnnotationLocation locationFromAnnotation() {
			return _annotation.getPrimaryLocation();
		}

		/**
		 * Both ends come from the same primary location and are null when the annotation has none.
		 */
		@Override
		public ReadingLocation GetEnd() {
			AnnotationLocation range = (AnnotationLocation)_location.get();
			return range == null ? null : range.getEndLocation();
		}

		@Override
		public ReadingLocation GetStart() {
			AnnotationLocation range = (AnnotationLocation)_location.get();
			return range == null ? null : range.getBeginLocation();
		}

		@Override
		public String GetSubtitle() {
			return null;
		}

		@Override
		public String GetTitle() {
			return (String)this._label.get();
		}
	}
}
