/*
 * Resolves cover art for library products. getCover picks a generic bundled cover from the product
 * type or a suffix and caches it by path. getCoverFile looks for a per-product cover file in the
 * settings folder. Each BookCover wraps either a file or an image, and getImage loads the file's
 * image on first use.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.image.otImage;

public final class BookCover extends ComparableObject 
{
	/**
	 * Keyed by the full cover path string that getCover builds; shared by all callers.
	 */
	public static final TypedMap coverCache = new TypedMap(BookCover.class);
	
	public BookCover(FileEntry2 source)
	{
		image    = null;
		sourceFile  = source;
	}
	
	public BookCover(otImage img)
	{
		sourceFile  = null;
		image    = img;
	}



    /**
     * The name becomes "Book_Covers/generic_<part>_cover.png". For example, suffix "Study Bible"
     * on an ordinary book gives "Book_Covers/generic_Study_Bible_cover.png".
     */
    public static BookCover getCover(OtString suffix, long productId)
    {
        LibraryProduct doc = otLibrary.getInstance().getDocument(productId);

        boolean isAudioBook = (doc != null && doc.getDocumentType() == 2);

        boolean isAiAudioBook = (doc != null && doc.getDocumentType() == 7);

        boolean isCollection = (doc != null && doc.isBookSetType());

        MutableText coverName;


        String suffixText;


        coverName = new MutableText();

        coverName.appendString("Book_Covers/generic_");



        MutableText	tempText;

        // Audio checks come first, so an audio book that is also a book set still gets the audio
        // cover.
        if (isAudioBook == true || isAiAudioBook == true)
        {
            coverName.appendText(new MutableText("missing_audio"));
        }
        else if (isCollection)
            coverName.appendText(new MutableText("bookset"));
        else
        {
            tempText = new MutableText(suffix);
            suffixText = tempText.toCachedString();

            if (suffixText.contains(" "))
            {
                // Spaces are replaced so that the suffix forms part of a file name.
                tempText.setString(suffixText.replace(' ', '_'));
            }

            coverName.appendText(tempText);
        }

        coverName.appendString("_cover");
        coverName.appendString(".png");

        TypedMap coverCache = BookCover.coverCache;

        BookCover	cover;



        cover = (BookCover)coverCache.getValue(coverName.buffer.toString());
        if (cover == null)
        {
            StorageFolder contentDir = AppServices.getAppData().GetInstallFolder();

            // Looks in the install folder; when no file is found, cover stays null.
            DatabaseStore coverFile = ((FileDirectory)contentDir).getFile(coverName.buffer.toString());

            if (coverFile != null)
            {
                cover = new BookCover((FileEntry2)coverFile);
            }

            // Missing covers are cached as null as well
            coverCache.put(coverName.buffer.toString(), cover);
        }

        return cover;
    }

    /**
     * Loads the image on the first call and keeps it, so later calls reuse the same image; returns
     * null when neither an image nor a file is set.
     */
    public final otImage getImage()
    {
        if (image == null)
        {
            if (sourceFile != null)
            {
                image = otImage.ImageFromFile(sourceFile, null);
            }
        }

        return image;
    }


	public otImage  image;
	public final FileEntry2  sourceFile;
	
	
	
	/**
	 * Looks in the settings folder. For row id 42 it looks for "42_stack.png" if the product is a
	 * book set and "42.jpg" otherwise. A book set whose stack file is missing returns null instead
	 * of trying the jpg. A null document also returns null.
	 */
	public static FileEntry2 getCoverFile(LibraryProduct document)
	{
		final String	jpgFormat = "%1$d.jpg";
		final String	pngFormat = "%1$d_stack.png";

        DatabaseStore	cover = null;
		
		if (document == null)
			return null;
		
		long	rowId = document.GetObjectId();
		
		StorageFolder	appData = AppServices.getSettings();
		
		if (document.isBookSetType())
		{
			String	fileName = String.format(pngFormat, new Object[] { Long.valueOf(rowId) });

			cover = ((FileDirectory)appData).getFile(fileName);
		}
		
		if (cover == null && (document.isBookSetType()) == false)
		{
			String	fileName = String.format(jpgFormat, new Object[] { Long.valueOf(rowId) });

			cover = ((FileDirectory)appData).getFile(fileName);
		}
		
		return (FileEntry2)cover;
	}
}
