package quabevio.melvovio.UXControl.events;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

import unnamed.BookComponentStore;
import unnamed.ChapterReader;
import unnamed.CollectionComponent;
import unnamed.Book;
import unnamed.LibraryProduct;
import unnamed.ProductComponents;
import unnamed.ReadingLocation;

/**
 *
 * Typed event sent to UXEventBus when the displayed location changes.
 *
 * Note that a verse change includes changes from pages and sections as well, so we have to check
 * for nulls through out the logic.
 */

public class VerseChangeEvent {

    private final int mType;
    private final otLocationRange mRange;
    private final LibraryProduct mDoc;

    public VerseChangeEvent(otLocationRange _range, LibraryProduct _doc, int _type) {
        mRange = _range;
        mDoc = _doc;
        mType = _type;
    }

    /**
     * Returns the volume name of a component chapter only if some volume of the book set is not
     * its default volume and the location maps into the set's component store; otherwise returns
     * null.
     */
    private String getNonDefaultComponentVolumeNameIfExists(otVerseLocation verseLocation, LibraryProduct _doc) {
        String componentChapterVolumeName = null;
        Book book = _doc.getContent();
        ChapterReader componentContent = null;
        ProductComponents libraryVolume = otLibrary.getInstance().getCollection(_doc.GetObjectId());
        boolean foundUnsetItem = false;
        if(libraryVolume != null) {
            // One volume that is not the default one is enough to look up component content.
            for (Object currentVolumeItem : libraryVolume.components.items) {
                if (!((CollectionComponent) currentVolumeItem).isDefaultVolume()) {
                    foundUnsetItem = true;
                    break;
                }
            }
            if (foundUnsetItem && book != null) {
                componentContent = book.getManager();
            }
        }

        BookComponentStore componentEpubContent = null;
        if(componentContent instanceof BookComponentStore) {
            componentEpubContent = (BookComponentStore)componentContent;
        }

        ReadingLocation componentLocation = null;

        // Without a word location, or if the content is not a book set's component store, no
        // component location is found and null is returned.
        otEPubWordLocation wordLocation = verseLocation.getWordLocation();
        if(wordLocation != null && componentEpubContent != null) {
            componentLocation = componentEpubContent.loadWordLocation(wordLocation);
        }


        CollectionComponent componentChapterInfo = null;
        if(libraryVolume != null && componentLocation != null) {
            componentChapterInfo = libraryVolume.getComponent(componentLocation.productId);
        }


        if(componentChapterInfo != null) {
            // String.valueOf turns a null column value into the text "null", not a null reference.
            componentChapterVolumeName = String.valueOf(componentChapterInfo.getStringAtColumnNamed("volume_name"));
        }

        return componentChapterVolumeName;
    }

    /**
     * Label such as "<verse> <name> • <volume> " with a trailing space; falls back to the document
     * name alone and never returns null.
     */
    public String getAsText() {
        String rangeLabel = null;
        otVerseLocation verseLocation = null;

        try {
            // A missing range or location throws NullPointerException here, which leaves
            // verseLocation null.
            verseLocation = (ReadingLocation.convertLocation(mRange.start).getVerseLocation());
        } catch (NullPointerException e){
            // no location available
        }

        try {
            if (verseLocation != null) {
                rangeLabel = verseLocation.toDisplayString(false).value;
                String componentChapterVolumeName = getNonDefaultComponentVolumeNameIfExists(verseLocation, mDoc);

                if (mDoc != null && mDoc.getAbbreviatedTitle() != null && componentChapterVolumeName!= null) {
                    rangeLabel = rangeLabel + " " + mDoc.getAbbreviatedTitle() + " \u2022 " + componentChapterVolumeName + " ";
                } else if(mDoc != null && mDoc.getAbbreviatedTitle() != null){
                    rangeLabel = rangeLabel + " " + mDoc.getAbbreviatedTitle() + " ";
                }

            } else if (mDoc != null) {
                rangeLabel = mDoc.getAbbreviatedTitle();
            }
        } catch (Throwable t) {
            // return at least a valid string.
        }
        if (rangeLabel == null) {
            rangeLabel = "";
        }
        return rangeLabel;
    }

    /**
     * Same as getAsText but without the trailing space.
     */
    public String getAsTextRange() {
        String rangeLabel = null;
        otVerseLocation verseLocation = null;

        try {
            verseLocation = (ReadingLocation.convertLocation(mRange.start).getVerseLocation());
        } catch (NullPointerException e){
            // no location available
        }

        try {
            if (verseLocation != null) {
                rangeLabel = verseLocation.toDisplayString(false).value;
                String componentChapterVolumeName = getNonDefaultComponentVolumeNameIfExists(verseLocation, mDoc);

                if (mDoc != null && mDoc.getAbbreviatedTitle() != null && componentChapterVolumeName!= null) {
                    rangeLabel = rangeLabel + " " + mDoc.getAbbreviatedTitle() + " \u2022 " + componentChapterVolumeName;
                } else if(mDoc != null && mDoc.getAbbreviatedTitle() != null){
                    rangeLabel = rangeLabel + " " + mDoc.getAbbreviatedTitle();
                }

            } else if (mDoc != null) {
                rangeLabel = mDoc.getAbbreviatedTitle();
            }
        } catch (Throwable t) {
            // return at least a valid string.
        }
        if (rangeLabel == null) {
            rangeLabel = "";
        }
        return rangeLabel;
    }

    public int getType() {
        return mType;
    }
}
